/*
 * deltaKg is current minus previous; 70.5 against 71 gives -0.5.
 */
package com.thin.app.weight

import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import com.thin.app.home.WeightRecordPayload

data class WeightFeedback(
    val currentKg: Float,
    val previousKg: Float,
) {
    val deltaKg: Float get() = currentKg - previousKg
    val kind: WeightFeedbackKind get() = WeightFeedbackRules.kindOf(deltaKg)
}

/*
 * Finds the weight recorded just before a given date and time so that feedback can compare a new
 * entry against it. Dates and times are turned into zero-padded "yyyy-MM-dd HH:mm:ss" strings, so
 * plain string comparison orders them. The day's records are searched first, and the year's
 * records only when the day holds no earlier valid entry.
 */
private val recordDatePrefix = Regex("""^\d{4}-\d{2}-\d{2}""")
private val recordClockTime = Regex(
    """(?:^|[T ])([01]\d|2[0-3]):([0-5]\d)(?::([0-5]\d))?(?![\d:])"""
)

/**
 * In the day list, a record with a blank date is taken to belong to the queried day. In the year
 * list, such records are dropped.
 */
suspend fun previousWeightForFeedback(repository: HomeRepository, date: String, time: String): Float? {
    return previousRecordedWeight(
        records = (repository.weightList("day", date) as? NetworkResult.Success)?.data?.records.orEmpty(),
        date = date,
        time = time,
        defaultDate = date
    ) ?: previousRecordedWeight(
        records = (repository.weightList("year", date) as? NetworkResult.Success)?.data?.records.orEmpty(),
        date = date,
        time = time,
        defaultDate = null
    )
}

fun previousRecordedWeight(
    records: List<WeightRecordPayload>,
    date: String,
    time: String,
    defaultDate: String? = null
): Float? {
    // Returns null when the cutoff time has no readable clock, so nothing can be compared against
    // it.
    val normalizedTime = normalizedRecordTime(time) ?: return null
    val currentAt = "$date $normalizedTime"
    return records
        .mapNotNull { record ->
            val weight = record.weight
                ?.toFloat()
                ?.takeIf { it.isFinite() && it > 0f }
                ?: return@mapNotNull null
            val rawDate = record.recordDate.orEmpty().trim()
            // Only the leading yyyy-MM-dd is kept. A blank date takes defaultDate. A non-blank
            // date without that prefix drops the record.
            val recordDate = recordDatePrefix.find(rawDate)?.value ?: defaultDate?.takeIf { rawDate.isEmpty() }
            ?: return@mapNotNull null
            // The time may sit inside the date field, as in a "T08:30" suffix.
            val recordTime = normalizedRecordTime(record.recordTime) ?: normalizedRecordTime(rawDate)
            // A same-day record with no time can't be ordered against the cutoff, so it is
            // skipped.
            if (recordDate == date && recordTime == null) return@mapNotNull null
            // Earlier-day records with no time become "date " with a trailing space. This still
            // sorts after every older day and before any time on the cutoff day.
            val recordedAt = "$recordDate ${recordTime.orEmpty()}"
            weight.takeIf { recordedAt < currentAt }?.let { recordedAt to it }
        }
        // Latest record before the cutoff
        .maxByOrNull { it.first }
        ?.second
}

private fun normalizedRecordTime(raw: String?): String? {
    // The negative lookahead rejects clocks followed by a digit or colon. For example, "08:30"
    // becomes "08:30:00", while "08:301" gives null.
    val match = recordClockTime.find(raw?.trim().orEmpty()) ?: return null
    val (hour, minute, second) = match.destructured
    return "$hour:$minute:${second.ifEmpty { "00" }}"
}
