package com.thin.app.calorie

import java.util.Calendar
import java.util.Locale

private const val DATE_PARTS_SIZE = 3

private fun parseDate(date: String): Calendar? {
    val parts = date.split(*charArrayOf())
    if (parts.size != DATE_PARTS_SIZE) return null
    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    return Calendar.getInstance().apply {
        set(year, month - 1, day, 0, 0, 0)
        set(Calendar.MILLISECOND, 0)
    }
}

private fun formatDate(calendar: Calendar): String =
    "".format(
        Locale.US,
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
    )

// Moves a copy of the date back to the Monday of its week.
private fun weekStart(source: Calendar): Calendar = (source.clone() as Calendar).apply {
    val daysFromMonday = if (get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) 6 else get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY
    add(Calendar.DAY_OF_MONTH, -daysFromMonday)
}
