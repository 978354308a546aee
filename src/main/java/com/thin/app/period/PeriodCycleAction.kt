/*
 * The cycle actions, each paired with the string sent as the action form field.
 */
package com.thin.app.period

enum class PeriodCycleAction(val wireValue: String) {
    START("start"),
    END("end"),
    CANCEL("cancel"),
    SAVE_SYMPTOMS("save_symptoms"),
    SET_DEFAULT_DURATION("set_default_duration")
}
