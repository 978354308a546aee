/*
 * Maps a clock time onto a fixed daily timetable of health tasks. slotAt finds the entry in force
 * at that minute and the one after it, both turned into absolute timestamps on the same day or the
 * next. payloadAt wraps that slot into a LiveActivityPayload built around the given time.
 */
package com.thin.app.push

import java.util.Calendar

object LiveActivitySchedule {
    private data class Entry(val minuteOfDay: Int, val task: LiveActivityTask)

    /**
     * Entries must stay sorted by minuteOfDay, because slotAt takes the last one that is not after
     * the current minute. SLEEP appears at 0 and at 21:00, so the night block runs across
     * midnight.
     */
    private val entries = listOf(
        Entry(0, LiveActivityTask.SLEEP),
        Entry(7 * 60, LiveActivityTask.BREAKFAST),
        Entry(9 * 60, LiveActivityTask.WEIGHT),
        Entry(11 * 60, LiveActivityTask.WATER_ONE),
        Entry(12 * 60, LiveActivityTask.LUNCH),
        Entry(14 * 60, LiveActivityTask.SEDENTARY_TWO),
        Entry(16 * 60, LiveActivityTask.WATER_TWO),
        Entry(18 * 60, LiveActivityTask.DINNER),
        Entry(21 * 60, LiveActivityTask.SLEEP)
    )

    fun slotAt(now: Long): LiveActivityScheduleSlot {
        val day = Calendar.getInstance().apply { timeInMillis = now }
        val currentMinute = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE)
        /**
         * Example: 13:30 is minute 810. The last entry at or before 810 is LUNCH at 720 (index 4),
         * and the next one is SEDENTARY_TWO at 840.
         */
        val currentIndex = entries.indexOfLast { it.minuteOfDay <= currentMinute }
            .takeIf { it >= 0 }
            ?: 0
        val current = entries[currentIndex]
        val nextIndex = (currentIndex + 1) % entries.size
        val next = entries[nextIndex]
        return LiveActivityScheduleSlot(
            task = current.task,
            startAtMillis = day.atMinute(current.minuteOfDay),
            nextTask = next.task,
            nextAtMillis = day.atMinute(next.minuteOfDay, nextDay = nextIndex <= currentIndex)
        )
    }

    fun payloadAt(now: Long): LiveActivityPayload {
        val slot = slotAt(now)
        return LiveActivityPayload(
            task = slot.task,
            currentTaskType = slot.task.type,
            nextTaskType = slot.nextTask.type,
            title = defaultTitle(slot.task),
            time = LiveActivityTime.format(now),
            0,
            currentTaskAtMillis = slot.startAtMillis,
            nextTaskAtMillis = slot.nextAtMillis
        ).at(now)
    }

    /**
     * Works on a clone, so the caller's Calendar keeps its date. Seconds and milliseconds are
     * zeroed, so the result lands exactly on the minute.
     */
    private fun Calendar.atMinute(minuteOfDay: Int, nextDay: Boolean = false): Long = (clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
        set(Calendar.MINUTE, minuteOfDay % 60)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        if (nextDay) add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis
}
