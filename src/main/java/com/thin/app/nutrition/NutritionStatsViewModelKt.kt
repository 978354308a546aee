/*
 * Helpers that turn zero-padded year-month-day strings into calendars and back, find the Monday of
 * a week and name the weekday. nutritionMacros turns raw macro payloads into display rows with a
 * percent and a share of the calorie total.
 */
package com.thin.app.nutrition

import com.thin.app.calorie.CalorieStatsTab
import com.thin.app.home.DietStatsNutritionItemPayload
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.roundToInt

internal fun parseDate(date: String): Calendar? {
    val parts = date.split('-')
    // Any string that does not split into exactly three integer parts yields null.
    if (parts.size != 3) return null
    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    // The calendar is lenient by default, so a day such as 2024-02-30 rolls over into March
    // instead of failing. The time is zeroed so that two parsed dates compare by day only.
    return GregorianCalendar.getInstance().apply {
        set(year, month - 1, day, 0, 0, 0)
        set(GregorianCalendar.MILLISECOND, 0)
    }
}

internal fun formatDate(calendar: Calendar): String = String.format(
    Locale.US,
    "%04d-%02d-%02d",
    calendar.get(GregorianCalendar.YEAR),
    calendar.get(GregorianCalendar.MONTH) + 1,
    calendar.get(GregorianCalendar.DAY_OF_MONTH),
)

internal fun weekStart(source: Calendar): Calendar = (source.clone() as Calendar).also {
    // Sunday is 1 and Monday is 2, so a Wednesday (4) steps back 2 days and a Sunday steps back 6.
    // The clone leaves the caller's calendar unchanged.
    val daysFromMonday = if (it.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY) 6 else it.get(GregorianCalendar.DAY_OF_WEEK) - 2
    it.add(GregorianCalendar.DAY_OF_MONTH, -daysFromMonday)
}

internal fun weekdayLabel(calendar: Calendar): String = when (calendar.get(GregorianCalendar.DAY_OF_WEEK)) {
    GregorianCalendar.MONDAY -> "周一"
    GregorianCalendar.TUESDAY -> "周二"
    GregorianCalendar.WEDNESDAY -> "周三"
    GregorianCalendar.THURSDAY -> "周四"
    GregorianCalendar.FRIDAY -> "周五"
    GregorianCalendar.SATURDAY -> "周六"
    else -> "周日"
}

fun nutritionMacros(
    tab: CalorieStatsTab,
    items: List<Pair<String, DietStatsNutritionItemPayload?>>,
): List<NutritionMacroItem> {
    val converted = items.map { (type, payload) ->
        val value = payload?.value ?: 0.0
        val percent = when (tab) {
            CalorieStatsTab.DAY, CalorieStatsTab.WEEK -> payload?.percent?.roundToInt()?.coerceAtLeast(0) ?: 0
            // For the month and year tabs, the payload percent is ignored and computed from the
            // value against a fixed divisor. For example, 100 carbohydrates over 200 gives 50.
            CalorieStatsTab.MONTH, CalorieStatsTab.YEAR -> ((value / if (type == "carbohydrates") 200.0 else if (type == "fat") 44.0 else 90.0) * 100.0).roundToInt().coerceAtLeast(0)
        }
        NutritionMacroItem(type = type, value = value, target = payload?.target ?: 0.0, percent = percent, sharePercent = 0)
    }
    // Fat is weighted by 9 and the other types by 4. With carbohydrates 100, fat 20 and protein
    // 50, this gives 400 + 180 + 200 = 780.
    val totalKcal = converted.sumOf { item ->
        val factor = if (item.type == "fat") 9.0 else 4.0
        item.value * factor
    }
    return converted.map { item ->
        item.copy(sharePercent = if (totalKcal > 0.0) ((item.value * if (item.type == "fat") 9.0 else 4.0) / totalKcal * 100.0).roundToInt().coerceAtLeast(0) else 0)
    }
}
