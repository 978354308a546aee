/*
 * Saves the last live activity payload and four routing extras in private SharedPreferences, and
 * rebuilds them later. save writes every field asynchronously with apply, and clear wipes the
 * whole file. load returns null unless a valid task name was stored. Other missing or unreadable
 * values fall back to defaults.
 */
package com.thin.app.push

import android.content.Context

object LiveActivityStateStore {
    private const val PREFS = "live_activity_state"

    fun save(context: Context, payload: LiveActivityPayload, extra: Map<String, String>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("task", payload.task.name)
            .putString("current_type", payload.currentTaskType.name)
            .putString("next_type", payload.nextTaskType.name)
            .putString("title", payload.title)
            .putLong("current_at", payload.currentTaskAtMillis)
            .putLong("next_at", payload.nextTaskAtMillis)
            .putString("page", extra["page"].orEmpty())
            .putString("type", extra["type"].orEmpty())
            .putString("code", extra["code"].orEmpty())
            .putString("meal_type", extra["meal_type"].orEmpty())
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun load(context: Context): StoredLiveActivity? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val taskName = prefs.getString("task", null) ?: return null
        // If the stored name no longer matches a LiveActivityTask constant, load returns null
        // instead of throwing.
        val task = runCatching { LiveActivityTask.valueOf(taskName) }.getOrNull() ?: return null
        val currentType = prefs.getString("current_type", null)
            ?.let { runCatching { LiveActivityTaskType.valueOf(it) }.getOrNull() }
            ?: task.type
        val nextType = prefs.getString("next_type", null)
            ?.let { runCatching { LiveActivityTaskType.valueOf(it) }.getOrNull() }
            ?: LiveActivitySchedule.slotAt(System.currentTimeMillis()).nextTask.type

        return StoredLiveActivity(
            payload = LiveActivityPayload(
                task = task,
                currentTaskType = currentType,
                nextTaskType = nextType,
                title = prefs.getString("title", null).orEmpty().ifBlank { "当前健康任务" },
                time = LiveActivityTime.format(System.currentTimeMillis()),
                0,
                currentTaskAtMillis = prefs.getLong("current_at", System.currentTimeMillis()),
                nextTaskAtMillis = prefs.getLong("next_at", System.currentTimeMillis() + 60_000L)
            ),
            extra = mapOf(
                "page" to prefs.getString("page", "").orEmpty(),
                "type" to prefs.getString("type", "").orEmpty(),
                "code" to prefs.getString("code", "").orEmpty(),
                "meal_type" to prefs.getString("meal_type", "").orEmpty()
            )
        )
    }
}
