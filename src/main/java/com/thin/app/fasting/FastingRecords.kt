/*
 * Holds a week of fasting data parsed by Gson: week bounds, completed count, recorded seconds,
 * streak days, per-day entries, records and an optional nextCursor string.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

/**
 * weekDays, records and nextCursor are nullable, so callers must check them for null before use.
 */
data class FastingRecords(
    @SerializedName("week_start_at") val weekStart: Long,
    @SerializedName("week_end_at") val weekEnd: Long,
    @SerializedName("week_completed_count") val weekCompletedCount: Int,
    @SerializedName("total_recorded_seconds") val totalRecordedSeconds: Long,
    @SerializedName("consecutive_completed_days") val consecutiveDays: Int,
    @SerializedName("week_days") val weekDays: List<FastingWeekDay>?,
    val records: List<FastingRecord>?,
    @SerializedName("next_cursor") val nextCursor: String?,
)
