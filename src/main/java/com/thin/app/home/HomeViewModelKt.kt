/*
 * Turns API payloads into display lists: a seven-day date strip with calorie statuses, weights by
 * day and by week, meals, nutrient totals and targets, and calories per hour. Dates travel as
 * yyyy-MM-dd strings, which sort the same as the dates they name, so the code compares them with
 * plain string operators. formatDate is where Calendar values become such strings. currentWeekDays
 * builds the strip, shiftedWeekDays pages it by rebuilding through currentWeekDays, and
 * applyCalorieStatuses is laid over either result.
 */
package com.thin.app.home

import com.thin.app.R
import com.thin.app.camera.FoodMealType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

private const val WEEK_DAY_COUNT = 7

fun applyCalorieStatuses(days: List<HomeWeekDay>, payload: DietRangePayload?): List<HomeWeekDay> {
    // Keys on the first ten characters, so a timestamped date still matches a strip day; when two
    // entries share a date the later one wins, and strip days with no entry become UNRECORDED.
    val byDate = payload?.days.orEmpty().associate { day ->
        day.date.orEmpty().take(10) to HomeCalorieStatus.fromApi(day.calorieStatus)
    }
    return days.map { day -> day.copy(calorieStatus = byDate[day.date] ?: HomeCalorieStatus.UNRECORDED) }
}

fun currentWeekDays(
    selectedDate: String? = null,
    windowEnd: String? = null
): List<HomeWeekDay> {
    // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
    // is never read.
    val labels = intArrayOf(
        0,
        R.string.home_week_sun,
        R.string.home_week_mon,
        R.string.home_week_tue,
        R.string.home_week_wed,
        R.string.home_week_thu,
        R.string.home_week_fri,
        R.string.home_week_sat,
    )
    val today = Calendar.getInstance()
    val todayDate = formatDate(today)
    val monday = today.clone() as Calendar
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    val earliestSelectableMonday = (today.clone() as Calendar).apply { add(Calendar.DATE, -6) }
    // An explicit windowEnd anchors the window; otherwise a selected date moves it only when it
    // lies before the default window ending today, e.g. a selectedDate ten days ago becomes the
    // window's last day.
    val anchoredWeekEndDate = windowEnd ?: selectedDate?.takeIf { value ->
        value < formatDate(earliestSelectableMonday)
    }
    // A future or unparseable anchor is ignored and the window keeps ending today; the strict
    // formatter also rejects impossible dates such as a thirteenth month.
    if (anchoredWeekEndDate != null && anchoredWeekEndDate <= todayDate) {
        val weekEnd = formatter.runCatching { parse(anchoredWeekEndDate) }.getOrNull()
        if (weekEnd != null) monday.time = weekEnd
    }
    // Steps back from the window's last day to its first, so the seven days built below end on the
    // anchor or on today.
    monday.add(Calendar.DATE, -6)
    val mondayDate = formatDate(monday)
    // A selected date before the window falls back to its first day; a missing or future one to today.
    val window = if (!selectedDate.isNullOrBlank() && selectedDate <= todayDate) {
        if (selectedDate >= mondayDate) selectedDate else mondayDate
    } else {
        todayDate
    }
    return List(WEEK_DAY_COUNT) { offset ->
        (monday.clone() as Calendar).apply { add(Calendar.DATE, offset) }.let { day ->
            val date = formatDate(day)
            // Only the day equal to window is marked selected; the last argument is true for days
            // on or before today.
            HomeWeekDay(labels[day[Calendar.DAY_OF_WEEK]], day[Calendar.DATE], date == window, date, date <= todayDate)
        }
    }
}

/**
 * Moves the date window seven days forward or backward, never past today.
 */
fun shiftedWeekDays(
    days: List<HomeWeekDay>,
    direction: Int,
    selectedDate: String? = days.firstOrNull { it.selected }?.date
): List<HomeWeekDay> {
    if (days.isEmpty()) return days
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val newWeekEnd = Calendar.getInstance().apply {
        // The last day's date must parse, otherwise the non-null assertion throws.
        time = formatter.parse(days.last().date)!!
    }
    val todayDate = formatDate(Calendar.getInstance())
    // Paging forward stops once the window already reaches today.
    if (direction > 0 && days.last().date >= todayDate) return days
    newWeekEnd.add(Calendar.DATE, if (direction > 0) WEEK_DAY_COUNT else -WEEK_DAY_COUNT)
    // Clamps the new end to today: a window ending three days ago moves to end today rather than
    // four days ahead.
    val weekEndDate = minOf(formatDate(newWeekEnd), todayDate)
    // The rebuilt strip marks today; this map replaces that so only the day matching selectedDate
    // is selected, and none is when it falls outside the new window.
    return currentWeekDays(selectedDate = null, windowEnd = weekEndDate).map { day ->
        day.copy(selected = day.date == selectedDate)
    }
}

fun weightOnDate(payload: WeightListPayload?, date: String): Float? {
    val records = payload?.records.orEmpty().filter { record ->
        val recordDate = record.recordDate.orEmpty()
        // Matches the exact date or a timestamp that starts with it.
        recordDate == date || recordDate.startsWith(date)
    }
    // Order: a positive currentWeight regardless of date, then the last positive record weight on
    // the date, then the last matching trend entry, then avgWeight; null when none is positive.
    return payload?.currentWeight?.toFloat()?.takeIf { it > 0f }
        ?: records.mapNotNull { it.weight?.toFloat()?.takeIf { value -> value > 0f } }.lastOrNull()
        ?: payload?.trendData.orEmpty().filter { it.date == date }
            .mapNotNull { (it.weight ?: it.avgWeight ?: it.value)?.toFloat()?.takeIf { value -> value > 0f } }
            .lastOrNull()
        ?: payload?.avgWeight?.toFloat()?.takeIf { it > 0f }
}

internal fun mealsOf(payload: DietTodayPayload?, date: String): List<HomeDietMeal> =
    payload?.records.orEmpty().mapNotNull { record ->
        val food = record.food
        val name = food?.name?.trim().orEmpty()
        // Records with neither a name nor any image are dropped.
        if (
            name.isEmpty() &&
            record.imageUrl.isNullOrBlank() &&
            food?.imageUrl.isNullOrBlank() &&
            food?.image.isNullOrBlank()
        ) {
            return@mapNotNull null
        }
        // Without a readable hour in recordTime, the current hour is passed on.
        val hour = parseRecordHour(record.recordTime)
        val type = FoodMealType.fromApi(record.mealType ?: food?.mealType, hour)
        // Record-level image and calories win over the food's; missing calories become 0 and a
        // blank name a dash.
        HomeDietMeal(
            record.id,
            date,
            formatRecordTime(record.recordTime),
            name.ifBlank { "—" },
            type.labelRes,
            record.imageUrl ?: food?.imageUrl ?: food?.image,
            record.calories?.roundToInt() ?: food?.calories?.roundToInt() ?: 0
        )
    }

/**
 * A value ending in 8:5:00 gives 08:05; one without a colon comes back unchanged.
 */
private fun formatRecordTime(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    // Uses the clock part after the last space or T when there is one.
    val clock = raw.substringAfterLast(' ').substringAfterLast('T').ifBlank { raw }
    val parts = clock.split(':')
    return if (parts.size < 2) raw else "${parts[0].padStart(2, '0')}:${parts[1].padStart(2, '0')}"
}

private fun parseRecordHour(raw: String?): Int =
    raw?.substringAfterLast(' ')?.substringAfterLast('T').orEmpty().substringBefore(':').toIntOrNull()
        ?: Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

/**
 * Calendar months count from zero, hence the +1; Locale.US keeps the digits ASCII so the strings
 * compare correctly.
 */
internal fun formatDate(calendar: Calendar): String =
    "%04d-%02d-%02d".format(
        Locale.US,
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH] + 1,
        calendar[Calendar.DATE]
    )

/**
 * Per day, prefers the last trend entry, trying avgWeight before weight and value, else averages
 * that day's positive record weights; a day with neither is null.
 */
fun weeklyWeights(payload: WeightListPayload?, date: String): List<Float?> =
    weightWeekDates(date).map { weekDate ->
        payload?.trendData.orEmpty().lastOrNull { it.date?.take(10) == weekDate }
            ?.let { (it.avgWeight ?: it.weight ?: it.value)?.toFloat()?.takeIf { value -> value > 0f } }
            ?: payload?.records.orEmpty()
                .filter { it.recordDate?.take(10) == weekDate }
                .mapNotNull { it.weight?.takeIf { value -> value > 0 } }
                .takeIf { values -> values.isNotEmpty() }
                ?.average()
                ?.toFloat()
    }

fun weightWeekDates(date: String): List<String> {
    val monday = Calendar.getInstance().apply {
        time = requireNotNull(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date))
        // Steps back to Monday: Sunday (1) goes back 6 days, Monday (2) by 0, Saturday (7) by 5.
        add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
    }
    return List(WEEK_DAY_COUNT) { offset ->
        formatDate((monday.clone() as Calendar).apply { add(Calendar.DATE, offset) })
    }
}

/**
 * Returns carbohydrates, fat and protein in that order; food-level fields win over nutrients, and
 * each sum is rounded and clamped at zero.
 */
fun nutritionTotals(payload: DietTodayPayload?): List<Int> =
    payload?.records.orEmpty().mapNotNull { it.food }.let { foods ->
        listOf(
            foods.sumOf { it.carbohydrates ?: it.nutrients?.carbohydrates ?: 0.0 },
            foods.sumOf { it.fat ?: it.nutrients?.fat ?: 0.0 },
            foods.sumOf { it.protein ?: it.nutrients?.protein ?: 0.0 }
        ).map { it.roundToInt().coerceAtLeast(0) }
    }

/**
 * A missing or non-positive target takes the fallback at the same index.
 */
fun nutritionTargets(summary: DietStatsNutritionPayload): List<Int> =
    listOf(summary.carbohydrates?.target, summary.fat?.target, summary.protein?.target)
        .mapIndexed { index, value -> value?.roundToInt()?.takeIf { it > 0 } ?: intArrayOf(150, 33, 75)[index] }

fun calorieHours(payload: DietTodayPayload?): List<Float> =
    MutableList(24) { 0f }.also { hours ->
        payload?.records.orEmpty().forEach { record ->
            val hour = record.recordTime
                ?.substringAfterLast(' ')
                ?.substringAfterLast('T')
                ?.substringBefore(':')
                ?.toIntOrNull() ?: return@forEach
            // The hour comes after the last space or T, so both "date 14:30" and "dateT14:30" land
            // in bucket 14; unreadable or out-of-range hours are skipped and negative calories add
            // nothing.
            if (hour in 0..23) hours[hour] += (record.calories ?: record.food?.calories ?: 0.0).toFloat().coerceAtLeast(0f)
        }
    }
