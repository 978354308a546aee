/*
 * Derives a display time for a diet record from raw fields that may hold an epoch number or a
 * string containing a time.
 */
package com.thin.app.calorieshare

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val TIME_PATTERN = Regex("""(?:^|[T\s])(\d{1,2}):(\d{2})(?::\d{2})?(?:\.\d+)?(?:Z|[+-]\d{2}:?\d{2})?$""")

/**
 * Fields are tried in the order date, recordTime, createdAt, createtime. The first one that parses
 * wins; otherwise the result is "—" with no hour.
 */
internal fun CalorieShareDietRecord.displayClock(): CalorieShareRecordClock =
    listOf(date, recordTime, createdAt, createtime)
        .firstNotNullOfOrNull { parseCalorieShareRecordClock(it) }
        ?: CalorieShareRecordClock(label = "—", hour = null)

internal fun parseCalorieShareRecordClock(raw: String?): CalorieShareRecordClock? {
    val value = raw?.trim().orEmpty()
    if (value.isBlank()) return null
    value.toLongOrNull()?.takeIf { it > 0 }?.let { epoch ->
        val millis = if (value.length < 13) epoch * 1000 else epoch
        val label = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(millis))
        return CalorieShareRecordClock(label = label, hour = label.substringBefore(':').toIntOrNull())
    }
    // Takes the trailing clock, so "T8:05:30Z" gives "08:05" and hour 8. Out-of-range values such
    // as 24:00 return null.
    val match = TIME_PATTERN.find(value) ?: return null
    val hour = match.groupValues[1].toIntOrNull()?.takeIf { it in 0..23 } ?: return null
    val minute = match.groupValues[2].toIntOrNull()?.takeIf { it in 0..59 } ?: return null
    return CalorieShareRecordClock(
        label = String.format(Locale.CHINA, "%02d:%02d", hour, minute),
        hour = hour,
    )
}
