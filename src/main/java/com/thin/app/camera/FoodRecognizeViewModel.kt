/*
 * Helpers that compute the calorie budget left and resolve a record date. withPreferredRecordDate
 * applies a "yyyy-MM-dd" string to a state's recordTime. recordTimestampSeconds runs it on a fresh
 * default state to get epoch seconds.
 */
package com.thin.app.camera

import com.thin.app.home.DietTodayPayload
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * A null total counts as zero; for example, a budget of 2000 and a total of 724.6 rounds to 725
 * and leaves 1275.
 */
fun currentRemainingKcal(
    payload: DietTodayPayload,
    budgetKcal: Int
): Int = budgetKcal - (payload.totalCalories?.roundToInt() ?: 0)

internal fun Calendar.toDateString(): String {
    // Locale.US keeps the digits ASCII whatever the device locale is.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    return simpleDateFormat.format(time)
}

fun recordTimestampSeconds(date: String?): Long {
    // Starting from a fresh state keeps the current hour and minute, and blank or invalid input
    // gives the current moment.
    val calendar = FoodRecognizeUiState().withPreferredRecordDate(date).recordTime
    return calendar.timeInMillis / 1000
}

fun FoodRecognizeUiState.withPreferredRecordDate(date: String?): FoodRecognizeUiState {
    if (date.isNullOrBlank()) return this
    val parts = date.split('-')
    if (parts.size != 3) return this
    val year = parts[0].toIntOrNull() ?: return this
    val month = parts[1].toIntOrNull() ?: return this
    val day = parts[2].toIntOrNull() ?: return this
    // Any malformed part returns the state unchanged, and the day check does not look at the
    // length of the month.
    if (month !in 1..12 || day !in 1..31) return this
    // Keep the current hour and minute, move to the given date, clear seconds and millis
    val updated = (recordTime.clone() as Calendar).apply {
        set(year, month - 1, day, get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), 0)
        set(Calendar.MILLISECOND, 0)
    }
    // Because the Calendar was cloned first, the original state's recordTime is left unmodified.
    return copy(recordTime = updated)
}
