/*
 * Holds the five reminder switches as 0/1 integers and converts between that form and a Boolean
 * per PushReminderType.
 */
package com.thin.app.push

/** 提醒开关快照；0 关、1 开。 */
data class PushSettings(
    val meal: Int = 0,
    val weight: Int = 0,
    val water: Int = 0,
    val sedentary: Int = 0,
    val rest: Int = 0,
) {
    /**
     * Only exactly 1 counts as on, so a value such as 2 or -1 reads as off.
     */
    fun enabled(type: PushReminderType): Boolean = when (type) {
        PushReminderType.MEAL -> meal == 1
        PushReminderType.WEIGHT -> weight == 1
        PushReminderType.WATER -> water == 1
        PushReminderType.SEDENTARY -> sedentary == 1
        PushReminderType.REST -> rest == 1
    }

    /**
     * Returns a copy with just the one field changed and leaves this instance untouched.
     */
    fun updated(type: PushReminderType, enabled: Boolean): PushSettings {
        val value = if (enabled) 1 else 0
        return when (type) {
            PushReminderType.MEAL -> copy(meal = value)
            PushReminderType.WEIGHT -> copy(weight = value)
            PushReminderType.WATER -> copy(water = value)
            PushReminderType.SEDENTARY -> copy(sedentary = value)
            PushReminderType.REST -> copy(rest = value)
        }
    }
}
