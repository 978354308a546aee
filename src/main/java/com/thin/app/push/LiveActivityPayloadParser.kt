/*
 * Builds a LiveActivityPayload from a push notification's extras, title and text, or returns null
 * when no task can be found. parse first tries to pick the task from explicit state keys in the
 * extras. If none matches, it maps the PushReminderClassifier result by the local hour. It then
 * resolves the next task type, the title, and the current and next times. Each of these prefers
 * extras keys in the order listed and falls back to the LiveActivitySchedule slot at the receive
 * time. All helpers are stateless and read the device's default time zone.
 */
package com.thin.app.push

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object LiveActivityPayloadParser {
    fun parse(
        extra: Map<String, String>,
        notificationTitle: String?,
        notificationText: String?,
        receivedAtMillis: Long = System.currentTimeMillis(),
    ): LiveActivityPayload? {
        val reminderType = PushReminderClassifier.classify(
            extra = extra,
            title = notificationTitle,
            text = notificationText,
        )
        val localHour = hourOf(receivedAtMillis)
        // An explicit state key overrides the classifier; when neither gives a task, parse returns
        // null and no payload is built.
        val task = explicitTask(extra, localHour) ?: taskFor(reminderType, extra, localHour) ?: return null
        val fallbackSchedule = LiveActivitySchedule.slotAt(receivedAtMillis)
        val currentTaskType = task.type
        val nextTaskType = explicitTaskType(
            extra,
            "next_task_type",
            "next_reminder_type",
            "next_type",
            "next_code",
            "next_task",
        ) ?: fallbackSchedule.nextTask.type
        val fallbackTitle = defaultTitle(task)
        val title = firstValue(
            extra,
            "task_title",
            "task_name",
            "task",
            "activity_title",
            "live_title",
        ) ?: notificationTitle?.trim()?.takeIf { it.isNotEmpty() }
            ?: notificationText?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallbackTitle
        // The schedule slot's start is used only when that slot's task type equals the resolved
        // current type; otherwise the receive time stands in.
        val currentAt = parseTimeMillis(
            extra = extra,
            reference = receivedAtMillis,
            "current_task_time",
            "task_start_time",
            "start_time",
            "task_time",
            "target_time",
            "reminder_time",
            "remind_at",
            "push_time",
            "send_time",
            "timestamp",
            "time",
        ) ?: fallbackSchedule.startAtMillis.takeIf { fallbackSchedule.task.type == currentTaskType }
            ?: receivedAtMillis
        // Bare clock times are anchored to currentAt's day, and a result not after currentAt moves
        // forward exactly one day: current 22:00 with next "07:00" gives 07:00 the same day, then
        // plus 86,400,000 ms lands on the next morning.
        val nextAt = (parseTimeMillis(
            extra = extra,
            reference = currentAt,
            "next_task_time",
            "next_reminder_time",
            "next_time",
            "next_at",
            "end_time",
        ) ?: fallbackSchedule.nextAtMillis).let { next ->
            if (next <= currentAt) next + 24L * 60L * 60L * 1_000L else next
        }
        return LiveActivityPayload(
            task = task,
            currentTaskType = currentTaskType,
            nextTaskType = nextTaskType,
            title = title,
            time = LiveActivityTime.format(receivedAtMillis),
            progress = 0,
            currentTaskAtMillis = currentAt,
            nextTaskAtMillis = nextAt,
        ).at(receivedAtMillis)
    }

    /**
     * Reads the first non-blank of the state keys, lowercased, and tests the branches in order so
     * the first match wins: "breakfast" wins before the generic meal branch, and "rest_activity"
     * gives SLEEP because rest is tested before the exercise words. A generic meal value is split
     * by hour: before 11 is breakfast, 16 onward is dinner, so hour 14 gives LUNCH.
     */
    private fun explicitTask(extra: Map<String, String>, hour: Int): LiveActivityTask? {
        val raw = firstValue(
            extra,
            "pet_state",
            "pet_status",
            "activity_state",
            "current_task_type",
            "task_type",
        )?.lowercase()
        return when {
            raw == null -> null
            raw.contains("breakfast") || raw.contains("早餐") -> LiveActivityTask.BREAKFAST
            raw.contains("meal") || raw.contains("吃饭") || raw == "餐" -> if (hour < 11) {
                LiveActivityTask.BREAKFAST
            } else if (hour >= 16) {
                LiveActivityTask.DINNER
            } else {
                LiveActivityTask.LUNCH
            }
            raw.contains("weight") || raw.contains("体重") -> LiveActivityTask.WEIGHT
            raw.contains("rest") || raw.contains("sleep") || raw.contains("休息") || raw.contains("睡眠") || raw.contains("睡觉") -> LiveActivityTask.SLEEP
            raw.contains("lunch") || raw.contains("午餐") -> LiveActivityTask.LUNCH
            raw.contains("dinner") || raw.contains("晚餐") -> LiveActivityTask.DINNER
            raw.contains("success") || raw.contains("complete") || raw.contains("成功") -> LiveActivityTask.SUCCESS
            raw.contains("angry") || raw.contains("生气") -> LiveActivityTask.ANGRY
            // Water and exercise values pick their numbered variant from the raw string's suffix
            // via variant.
            raw.contains("water") || raw.contains("喝水") -> raw.variant(
                LiveActivityTask.WATER_ONE,
                LiveActivityTask.WATER_TWO,
                LiveActivityTask.WATER_THREE,
            )
            raw.contains("sedentary") || raw.contains("exercise") || raw.contains("sport") || raw.contains("activity") || raw.contains("sit") || raw.contains("久坐") || raw.contains("运动") -> raw.variant(
                LiveActivityTask.SEDENTARY_ONE,
                LiveActivityTask.SEDENTARY_TWO,
                LiveActivityTask.SEDENTARY_THREE,
            )
            else -> null
        }
    }

    /**
     * "3" is checked before "2", so "water_3" gives three, "water2" gives two, "water_12" also
     * gives two (it ends in 2), and any other value gives one.
     */
    private fun String.variant(
        one: LiveActivityTask,
        two: LiveActivityTask,
        three: LiveActivityTask,
    ): LiveActivityTask = when {
        endsWith("3") || contains("_3") -> three
        endsWith("2") || contains("_2") -> two
        else -> one
    }

    /**
     * A null reminder type yields null. Meal reminders check meal_type, type, then code for a meal
     * name, ignoring case, before falling back to the hour.
     */
    private fun taskFor(
        reminderType: PushReminderType?,
        extra: Map<String, String>,
        hour: Int,
    ): LiveActivityTask? = when (reminderType) {
        null -> null
        PushReminderType.MEAL -> when {
            firstValue(extra, "meal_type", "type", "code")?.contains("breakfast", ignoreCase = true) == true -> LiveActivityTask.BREAKFAST
            firstValue(extra, "meal_type", "type", "code")?.contains("lunch", ignoreCase = true) == true -> LiveActivityTask.LUNCH
            firstValue(extra, "meal_type", "type", "code")?.contains("dinner", ignoreCase = true) == true -> LiveActivityTask.DINNER
            hour < 11 -> LiveActivityTask.BREAKFAST
            hour >= 16 -> LiveActivityTask.DINNER
            else -> LiveActivityTask.LUNCH
        }
        PushReminderType.WEIGHT -> LiveActivityTask.WEIGHT
        PushReminderType.REST -> LiveActivityTask.SLEEP
        // Water and sedentary tasks split the day at 12 and 18: hour 15 gives the TWO variant and
        // hour 20 the THREE variant.
        PushReminderType.WATER -> when {
            hour < 12 -> LiveActivityTask.WATER_ONE
            hour < 18 -> LiveActivityTask.WATER_TWO
            else -> LiveActivityTask.WATER_THREE
        }
        PushReminderType.SEDENTARY -> when {
            hour < 12 -> LiveActivityTask.SEDENTARY_ONE
            hour < 18 -> LiveActivityTask.SEDENTARY_TWO
            else -> LiveActivityTask.SEDENTARY_THREE
        }
    }

    /**
     * Maps a value to a broad task type with meal words tested first, so "breakfast" gives MEAL.
     * It returns null when no key is set or no word matches, and parse then uses the schedule's
     * next task.
     */
    private fun explicitTaskType(
        extra: Map<String, String>,
        vararg keys: String,
    ): LiveActivityTaskType? {
        val raw = firstValue(extra, *keys)?.lowercase() ?: return null
        return when {
            raw.contains("meal") || raw.contains("breakfast") || raw.contains("lunch") || raw.contains("dinner") || raw.contains("吃饭") || raw.contains("餐") -> LiveActivityTaskType.MEAL
            raw.contains("water") || raw.contains("drink") || raw.contains("喝水") -> LiveActivityTaskType.WATER
            raw.contains("weight") || raw.contains("体重") -> LiveActivityTaskType.WEIGHT
            raw.contains("exercise") || raw.contains("activity") || raw.contains("sedentary") || raw.contains("sport") || raw.contains("运动") || raw.contains("久坐") -> LiveActivityTaskType.EXERCISE
            raw.contains("rest") || raw.contains("sleep") || raw.contains("休息") || raw.contains("睡") -> LiveActivityTaskType.REST
            else -> null
        }
    }

    private fun parseTimeMillis(
        extra: Map<String, String>,
        reference: Long,
        vararg keys: String,
    ): Long? {
        // Numbers from 1 to 9,999,999,999 are treated as epoch seconds and scaled, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms. Larger, zero or negative numbers are
        // returned as milliseconds unchanged.
        val value = firstValue(extra, *keys) ?: return null
        value.toLongOrNull()?.let { seconds ->
            return if (seconds in 1..9_999_999_999L) seconds * 1_000L else seconds
        }
        // Patterns are tried in order with strict parsing, so an out-of-range field such as month
        // 13 fails. runCatching turns each parse exception into null and moves on to the next
        // pattern.
        listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
        ).forEach { pattern ->
            runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    isLenient = false
                }.parse(value)?.time
            }.getOrNull()?.let { return it }
        }
        // As a last resort, the first HH:mm at the start, after a T or after whitespace is set
        // onto the reference's date with seconds zeroed: "at 7:30" gives 07:30 that day. With no
        // match the result is null.
        val match = Regex("(?:^|T|\\s)([01]?\\d|2[0-3]):([0-5]\\d)").find(value) ?: return null
        return Calendar.getInstance().apply {
            timeInMillis = reference
            set(Calendar.HOUR_OF_DAY, match.groupValues[1].toInt())
            set(Calendar.MINUTE, match.groupValues[2].toInt())
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    private fun hourOf(millis: Long): Int = Calendar.getInstance().apply {
        timeInMillis = millis
    }.get(Calendar.HOUR_OF_DAY)

    /**
     * Keys are tried in order, and blank or whitespace-only values are skipped so that a later key
     * can still supply a value.
     */
    private fun firstValue(extra: Map<String, String>, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> extra[key]?.trim()?.takeIf { it.isNotEmpty() } }
}
