/*
 * Decides how much of a step-counter change to credit, given the previous reading and whether
 * boot, day and hour are unchanged. The result says what to add to the day and hour, whether to
 * flag gaps, and whether to drop the event.
 */
package com.thin.app.home

internal fun allocateSensorSteps(
    previous: Long,
    current: Long,
    sameDay: Boolean,
    sameBoot: Boolean,
    sameHour: Boolean,
    previousTimestamp: Long,
    timestamp: Long,
): SensorStepAllocation {
    /**
     * Within one boot, a timestamp no newer than the stored one marks a stale or repeated event.
     */
    if (sameBoot && previousTimestamp >= 0L && timestamp <= previousTimestamp) {
        return SensorStepAllocation(0L, 0L, false, true)
    }
    if (previous < 0L) {
        return SensorStepAllocation(0L, 0L, true, false)
    }
    if (previousTimestamp < 0L && sameBoot && current < previous) {
        // No timestamp recorded yet and the counter went backwards within
        // the same boot: the event is skipped entirely.
        return SensorStepAllocation(0L, 0L, false, true)
    }
    /**
     * After a reboot or counter reset the steps since the last reading are unknown, so nothing is
     * credited and coverage is flagged.
     */
    if (!sameBoot || current < previous) {
        return SensorStepAllocation(0L, 0L, true, false)
    }

    val delta = current - previous
    if (!sameDay) {
        // A delta spanning two days is not allocated; the day is only
        // flagged incomplete when steps were actually taken.
        return SensorStepAllocation(0L, 0L, delta > 0L, false)
    }
    /**
     * Example: previous 1000, current 1040, same day but a new hour gives total 40 and hourly 0.
     */
    return SensorStepAllocation(delta, if (sameHour) delta else 0L, false, false)
}

internal fun sensorStepDelta(
    previous: Long,
    current: Long,
    sameDay: Boolean,
    sameBoot: Boolean,
): Long =
    if (previous >= 0L && current >= previous && sameDay && sameBoot) {
        current - previous
    } else {
        0L
    }
