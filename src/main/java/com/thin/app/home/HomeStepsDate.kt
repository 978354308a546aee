/*
 * Date helpers for the daily steps view. They build the "yyyy-MM-dd" key for now, work out how
 * long to wait until the next refresh, and move a selected date forward when the day changes.
 */
package com.thin.app.home

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun homeStepsDate(
    now: Long = System.currentTimeMillis(),
    zone: TimeZone = TimeZone.getDefault(),
): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    .apply { timeZone = zone }
    .format(Date(now))

fun stepsRefreshDelay(
    now: Long = System.currentTimeMillis(),
    zone: TimeZone = TimeZone.getDefault(),
): Long {
    // This builds the start of the next calendar day in the given zone.
    val tomorrow = Calendar.getInstance(zone).apply {
        timeInMillis = now
        add(Calendar.DATE, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // The wait is clamped to 1..60000 ms, so the next check comes within a minute and never with a
    // zero delay. At 23:59:30, for example, it is 30000.
    return (tomorrow.timeInMillis - now).coerceIn(1, 60_000)
}

/**
 * A selection that pointed at the old "today" follows the day change, while any other chosen date
 * is kept.
 */
fun homeDateAfterMidnight(selected: String, previousToday: String, today: String): String =
    if (selected == previousToday) today else selected
