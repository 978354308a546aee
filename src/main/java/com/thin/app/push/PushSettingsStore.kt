/*
 * Caches the reminder switches in a private SharedPreferences file, with one Boolean per type
 * under a key built from the prefix and the type's apiField. save writes either the whole
 * PushSettings or a single type. load rebuilds a PushSettings in which missing keys read as off,
 * while isEnabled treats a missing key as on.
 */
package com.thin.app.push

import android.content.Context
import android.content.SharedPreferences

/** 本地缓存的提醒开关。 */
object PushSettingsStore {
    private const val PREFS = "health_push"
    private const val PREFIX = "reminder_enabled_"

    /** 整批覆写所有提醒开关。 */
    fun save(context: Context, settings: PushSettings) {
        // All five keys go into one editor and are committed with a single asynchronous apply, so
        // the batch lands together.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            PushReminderType.entries.forEach { type ->
                putBoolean("$PREFIX${type.apiField}", settings.enabled(type))
            }
        }.apply()
    }

    /** 单类写入。 */
    fun save(context: Context, type: PushReminderType, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("$PREFIX${type.apiField}", enabled)
            .apply()
    }

    /** 读取本地快照，缺省一律视作关闭。 */
    fun load(context: Context): PushSettings {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return PushSettings(
            meal = loadValue(prefs, PushReminderType.MEAL),
            weight = loadValue(prefs, PushReminderType.WEIGHT),
            water = loadValue(prefs, PushReminderType.WATER),
            sedentary = loadValue(prefs, PushReminderType.SEDENTARY),
            rest = loadValue(prefs, PushReminderType.REST),
        )
    }

    private fun loadValue(prefs: SharedPreferences, type: PushReminderType): Int {
        return if (prefs.getBoolean("$PREFIX${type.apiField}", false)) 1 else 0
    }

    /** 单类是否开启；从未写入过时默认允许。 */
    fun isEnabled(context: Context, type: PushReminderType): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "$PREFIX${type.apiField}"
        // A type that was never written reports true here but 0 from load, so the two readers
        // disagree until save runs.
        return if (!prefs.contains(key)) true else prefs.getBoolean(key, true)
    }
}
