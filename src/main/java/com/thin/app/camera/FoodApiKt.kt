/*
 * Converts a recognition payload into the screen state for showing a recognized food. The portion
 * percent, the date, the image choice and the advice texts each fall back to other values when the
 * payload leaves them out. toBase undoes the portion scaling to recover values at 100%, and
 * adviceTitleOf builds the heading for the advice block.
 */
@file:JvmName("FoodApiKt")

package com.thin.app.camera

import java.util.Calendar
import kotlin.math.roundToInt

fun RecognizeFoodPayload.toUiState(uploadedOriginalUrl: String, uploadedOutlinedUrl: String): FoodRecognizeUiState {
    // A missing percent means a full portion, and 0 or less becomes 1. Values above 100 stay as
    // they are here for the base math, but the state's own portionPercent is capped at 100.
    val percent = (portionPercent ?: 100).coerceAtLeast(1)
    // The payload date is in epoch seconds
    val calendar = Calendar.getInstance().apply {
        // If the date is missing or not positive, the calendar keeps the current time.
        date?.toLong()?.takeIf { it > 0 }?.let { timeInMillis = it * 1000L }
    }
    val nutrition = FoodNutrition.from(
        weight = weightG,
        originWeight = originWeightG,
        percent = percent,
        calories = calories,
        carbs = carbohydrates ?: nutrients?.carbohydrates,
        protein = protein ?: nutrients?.protein,
        fat = fat ?: nutrients?.fat,
        fiber = fiber ?: nutrients?.fiber,
        originCalories = originCalories,
        originCarbs = originCarbohydrates,
        originProtein = originProtein,
        originFat = originFat,
        originFiber = originFiber
    )
    // The image prefers the outlined upload, then the payload image, then the original upload.
    // Each of the first two is skipped when it is blank.
    return FoodRecognizeUiState(
        ready = true,
        foodName = name.orEmpty().ifBlank { "食物" },
        nutrition = nutrition,
        baseKcal = calories.toBase(percent),
        baseCarbsG = (carbohydrates ?: nutrients?.carbohydrates).toBase(percent),
        baseProteinG = (protein ?: nutrients?.protein).toBase(percent),
        baseFatG = (fat ?: nutrients?.fat).toBase(percent),
        percent = percent.coerceIn(1, 100),
        currentRemainingKcal = remainingToday?.roundToInt() ?: 0,
        recordTime = calendar,
        mealType = FoodMealType.fromApi(mealType, calendar.get(Calendar.HOUR_OF_DAY)),
        note = note.orEmpty(),
        imageUrl = uploadedOutlinedUrl.takeIf { it.isNotBlank() } ?: image?.takeIf { it.isNotBlank() } ?: uploadedOriginalUrl,
        originalImageUrl = uploadedOriginalUrl,
        usageSuggestions = usageSuggestions.orEmpty(),
        usageSuggestionsDesc = usageSuggestionsDesc.orEmpty(),
        usageSuggestionsTip = usageSuggestionsTip.orEmpty(),
        adviceTitle = adviceTitleOf(usageSuggestions, eatStatusMsg),
        adviceContent = usageSuggestionsDesc?.trim().orEmpty().ifBlank { eatReason.orEmpty() },
        tipContent = usageSuggestionsTip.orEmpty()
    )
}

/**
 * Scales a rounded portion value back up to 100%. For example, 250.4 calories at 50% rounds to
 * 250, and 250 × 100 / 50 gives 500. A null value gives 0.
 */
private fun Double?.toBase(percent: Int): Int {
    val value = this?.roundToInt() ?: 0
    if (percent <= 0) return value
    return (value * 100f / percent).roundToInt()
}

/**
 * Uses the suggestions text if present, otherwise the status message. The fixed prefix is only
 * added when the text does not already contain the advice word. If both are blank, the title is
 * empty.
 */
private fun adviceTitleOf(suggestions: String?, statusMsg: String?): String {
    val base = suggestions?.trim().orEmpty()
    if (base.isNotBlank()) return if (base.contains("建议")) base else "食用建议：$base"
    val status = statusMsg?.trim().orEmpty()
    if (status.isNotBlank()) return if (status.contains("建议")) status else "食用建议：$status"
    return ""
}
