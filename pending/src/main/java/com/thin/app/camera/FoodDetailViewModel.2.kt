/*
 * Builds the editing UI state for a saved diet record. Each value is taken from the nested food
 * object first and from the record's own field when the food value is missing. Nutrition is built
 * by FoodNutrition.from. The base values are scaled back to a full portion by toBase.
 * parseRecordTime resolves the record time against the page date, and its hour picks the meal type
 * when none is given.
 */
package com.thin.app.camera

import com.thin.app.home.DietRecordPayload
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * 将饮食记录转换为 [FoodRecognizeUiState]：优先取食物字段，缺失时回退到记录本身的字段。
 */
fun DietRecordPayload.toFoodUiState(
    date: String,
): FoodRecognizeUiState {
    val f = food
    // The portion falls back to 100 and is kept at 1 or more, so toBase never divides by zero. For
    // example, 0 becomes 1.
    val pct = (f?.portionPercent ?: portionPercent ?: 100).coerceAtLeast(1)
    val recordTime = parseRecordTime(recordTime, date)
    val image = imageUrl ?: f?.imageUrl ?: f?.image
    val weightG = f?.weightG ?: weightG
    val originWeightG = f?.originWeightG ?: originWeightG
    val calories = f?.calories ?: calories
    val carbohydrates = f?.carbohydrates ?: f?.nutrients?.carbohydrates ?: carbohydrates
    val protein = f?.protein ?: f?.nutrients?.protein ?: protein
    val fat = f?.fat ?: f?.nutrients?.fat ?: fat
    val fiber = f?.fiber ?: f?.nutrients?.fiber ?: fiber
    val originCalories = f?.originCalories ?: originCalories
    val originCarbohydrates = f?.originCarbohydrates ?: originCarbohydrates
    val originProtein = f?.originProtein ?: originProtein
    val originFat = f?.originFat ?: originFat
    val originFiber = f?.originFiber ?: originFiber
    val nutrition = FoodNutrition.from(
        weightG = weightG,
        originWeightG = originWeightG,
        portionPercent = pct,
        calories = calories,
        carbohydrates = carbohydrates,
        protein = protein,
        fat = fat,
        fiber = fiber,
        originCalories = originCalories,
        originCarbohydrates = originCarbohydrates,
        originProtein = originProtein,
        originFat = originFat,
        originFiber = originFiber,
    )
    return FoodRecognizeUiState(
        isEditing = true,
        foodId = id,
        label = f?.name?.ifBlank { "食物" } ?: "食物",
        nutrition = nutrition,
        baseCalories = toBase(this.calories ?: f?.calories, pct),
        baseCarbohydrates = toBase(f?.carbohydrates ?: f?.nutrients?.carbohydrates ?: this.carbohydrates, pct),
        baseProtein = toBase(f?.protein ?: f?.nutrients?.protein ?: this.protein, pct),
        baseFat = toBase(f?.fat ?: f?.nutrients?.fat ?: this.fat, pct),
        portionPercent = pct.coerceIn(1, 100),
        recordTime = recordTime,
        mealType = FoodMealType.fromApi(f?.mealType ?: mealType, recordTime.get(Calendar.HOUR_OF_DAY)),
        overviewText = f?.note ?: "",
        originalImageUrl = originalImageUrl?.takeIf { it.isNotBlank() } ?: f?.originalImageUrl.orEmpty(),
        imageUrl = image.orEmpty(),
    )
}

private fun toBase(value: Double?, percent: Int): Int {
    val rounded = value?.roundToInt() ?: 0
    // Scales the rounded value back to a full portion. For example, 120 at 60% gives 120 × 100 /
    // 60 = 200. A non-positive percent returns the rounded value unchanged.
    return if (percent <= 0) rounded else (rounded * 100f / percent).roundToInt()
}

private fun parseRecordTime(raw: String?, date: String): Calendar {
    val calendar = Calendar.getInstance()
    val parts = date.split('-')
    if (parts.size == 3) {
        // A three-part dash-separated date sets midnight of that day as the default. Calendar
        // months are zero-based, so 1 is subtracted.
        calendar.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt(), 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }
    if (raw.isNullOrBlank()) return calendar
    val value = raw.trim()
    // 纯数字时间戳：不超过 10^10 视为秒，否则视为毫秒
    if (value.all { it.isDigit() } && value.length >= 10) {
        val timestamp = value.toLong()
        // A ten-digit value such as 1700000000 is at or below the threshold, so it is read as
        // seconds and multiplied by 1000.
        calendar.timeInMillis = if (timestamp > 10_000_000_000L) timestamp else timestamp * 1000L
        return calendar
    }
    // A leading year-month-day prefix overrides the page date. If any of its parts fails to parse,
    // the page date stays.
    if (raw.length >= 10 && raw[4] == '-') {
        val year = raw.substring(0, 4).toIntOrNull()
        val month = raw.substring(5, 7).toIntOrNull()
        val day = raw.substring(8, 10).toIntOrNull()
        if (year != null && month != null && day != null) calendar.set(year, month - 1, day)
    }
    // The time is the text after the last space, or the whole string if there is none. For
    // example, "12:05" gives 12 hours, 5 minutes and 0 seconds, and unparsable fields become 0.
    val time = raw.substringAfterLast(' ').ifBlank { raw }
    val segments = time.split(':')
    if (segments.size >= 2) {
        calendar.set(Calendar.HOUR_OF_DAY, segments[0].toIntOrNull() ?: 0)
        calendar.set(Calendar.MINUTE, segments[1].toIntOrNull() ?: 0)
        calendar.set(Calendar.SECOND, segments.getOrNull(2)?.toIntOrNull() ?: 0)
    }
    return calendar
}
