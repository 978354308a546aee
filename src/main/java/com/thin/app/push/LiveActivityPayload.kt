/*
 * Holds one reminder snapshot and recomputes its clock text and completion percentage as time
 * passes, switching to LiveActivitySchedule's payload once the next task is due. defaultTitle
 * gives each task a fixed heading.
 */
package com.thin.app.push

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

data class LiveActivityPayload(
    val task: LiveActivityTask,
    val currentTaskType: LiveActivityTaskType,
    val nextTaskType: LiveActivityTaskType,
    val title: String,
    val time: String,
    val progress: Int,
    val currentTaskAtMillis: Long,
    val nextTaskAtMillis: Long,
) {
    // Refreshes time and progress for the current task, or moves on to the schedule's next payload once it is due.
    fun at(
        now: Long,
    ): LiveActivityPayload = if (now >= nextTaskAtMillis) {
        LiveActivitySchedule.payloadAt(now)
    } else {
        // Clamping to at least 1 ms keeps the division safe when both timestamps are equal or
        // reversed.
        val duration = (nextTaskAtMillis - currentTaskAtMillis).coerceAtLeast(1L)
        // Example: current 0, next 1000, now 250 gives elapsed 250 and progress 25; a now before
        // the start clamps to 0.
        val elapsed = (now - currentTaskAtMillis).coerceIn(0L, duration)
        copy(
            progress = (elapsed * 100 / duration).toInt().coerceIn(0, 100),
            time = LiveActivityTime.format(now),
        )
    }
}

internal fun defaultTitle(
    task: LiveActivityTask,
): String = when (task) {
    // The three numbered tasks of each kind share one title.
    LiveActivityTask.WATER_ONE,
    LiveActivityTask.WATER_TWO,
    LiveActivityTask.WATER_THREE,
    -> "该喝水啦"

    LiveActivityTask.SEDENTARY_ONE,
    LiveActivityTask.SEDENTARY_TWO,
    LiveActivityTask.SEDENTARY_THREE,
    -> "起来活动一下吧"

    LiveActivityTask.BREAKFAST -> "早餐时间到啦"
    LiveActivityTask.LUNCH -> "午餐时间到啦"
    LiveActivityTask.DINNER -> "晚餐时间到啦"
    LiveActivityTask.SLEEP -> "该休息啦"
    LiveActivityTask.WEIGHT -> "记录体重啦"
    LiveActivityTask.SUCCESS -> "今日任务完成"
    LiveActivityTask.ANGRY -> "今天也要坚持哦"
}
