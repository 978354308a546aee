/*
 * Pure rules that decide whether and why to lock, based on a daily release, fasting, calorie and
 * schedule settings.
 */
package com.thin.app.takeaway

// A release for today suppresses every lock reason; otherwise fasting wins over calories, then schedule.
fun lockReason(
    calorieEnabled: Boolean,
    consumed: Double?,
    target: Double?,
    scheduleEnabled: Boolean,
    minute: Int,
    start: Int,
    end: Int,
    releasedDate: String? = null,
    today: String = "",
    fastingEnabled: Boolean = false,
    fastingActive: Boolean = false,
): LockReason? {
    val released = isReleasedToday(releasedDate, today)
    return when {
        released -> null
        fastingEnabled && fastingActive -> LockReason.FASTING
        // Needs both values, a positive target and consumption strictly above it: 2000.5 against
        // 2000 locks, exactly 2000 does not.
        calorieEnabled && consumed != null && target != null && target > 0 &&
            consumed > target -> LockReason.CALORIES
        scheduleEnabled && inLockPeriod(minute, start, end) ->
            LockReason.SCHEDULE
        else -> null
    }
}

/**
 * A null or blank release date never counts.
 */
fun isReleasedToday(releasedDate: String?, today: String): Boolean =
    !releasedDate.isNullOrBlank() && releasedDate == today

// A period whose end precedes its start wraps past midnight.
fun inLockPeriod(minute: Int, start: Int, end: Int): Boolean =
    start != end &&
        if (start < end) minute in start until end else minute >= start || minute < end

// Switching the rules back on clears today's release.
fun releaseDateAfterSwitch(
    releasedDate: String?,
    wasEnabled: Boolean,
    enabled: Boolean,
): String? = if (enabled && !wasEnabled) null else releasedDate
