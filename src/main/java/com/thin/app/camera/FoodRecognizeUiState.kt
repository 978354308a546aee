/*
 * Holds the screen state for one recognized food entry and works out the nutrition values shown
 * from it. Nutrition from recognition takes priority; otherwise the integer base fields are
 * wrapped into a FoodNutrition. Each display value scales that baseline by percent through
 * FoodNutrition.scale and then rounds. afterRemainingKcal subtracts the scaled calories from the
 * remaining budget, so changing percent moves both figures together. The defaults take the clock
 * at construction: recordTime is now, and the meal type comes from the current hour.
 */
package com.thin.app.camera

import java.util.Calendar
import kotlin.math.roundToInt

data class FoodRecognizeUiState(
    val ready: Boolean = false,
    val saving: Boolean = false,
    val recordId: Int? = null,
    val foodName: String = "",
    val nutrition: FoodNutrition? = null,
    val baseKcal: Int = 0,
    val baseCarbsG: Int = 0,
    val baseProteinG: Int = 0,
    val baseFatG: Int = 0,
    val percent: Int = 100,
    val currentRemainingKcal: Int = 0,
    val recordTime: Calendar = Calendar.getInstance(),
    val mealType: FoodMealType = FoodMealType.fromHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
    val note: String = "",
    val originalImageUrl: String = "",
    val imageUrl: String = "",
    val usageSuggestions: String = "",
    val usageSuggestionsDesc: String = "",
    val usageSuggestionsTip: String = "",
    val adviceTitle: String = "",
    val adviceContent: String = "",
    val tipContent: String = ""
) {
    /**
     * Recomputed on every access, so the recognized nutrition and the base integer fields feed the
     * same display path, and a null nutrition falls back without any separate branch.
     */
    val nutritionBaseline: FoodNutrition
        get() = nutrition ?: FoodNutrition(
            calories = baseKcal.toDouble(),
            carbohydrates = baseCarbsG.toDouble(),
            protein = baseProteinG.toDouble(),
            fat = baseFatG.toDouble()
        )

    /**
     * Rounding happens only after scaling, once per shown value, so the integer base fields are
     * never rounded a second time.
     */
    val displayKcal: Int
        get() = nutritionBaseline.scale(nutritionBaseline.calories, percent).roundToInt()

    val displayCarbsG: Int
        get() = nutritionBaseline.scale(nutritionBaseline.carbohydrates, percent).roundToInt()

    val displayProteinG: Int
        get() = nutritionBaseline.scale(nutritionBaseline.protein, percent).roundToInt()

    val displayFatG: Int
        get() = nutritionBaseline.scale(nutritionBaseline.fat, percent).roundToInt()

    /**
     * Can go negative when the portion is larger than what is left; for example, 1275 remaining
     * and a displayKcal of 1400 gives -125.
     */
    val afterRemainingKcal: Int
        get() = currentRemainingKcal - displayKcal

    /**
     * True as soon as any one of the three advice strings holds non-whitespace text.
     */
    val hasAdviceContent: Boolean
        get() = adviceTitle.isNotBlank() || adviceContent.isNotBlank() || tipContent.isNotBlank()

    companion object {
        // Builds a fixed filled sample with ready set to true. Only recordTime and mealType change
        // between calls, because both are read from the current clock.
        fun mock(): FoodRecognizeUiState {
            val now = Calendar.getInstance()
            return FoodRecognizeUiState(
                ready = true,
                foodName = "奶油面包卷",
                baseKcal = 1193,
                baseCarbsG = 150,
                baseProteinG = 35,
                baseFatG = 23,
                percent = 100,
                currentRemainingKcal = 1275,
                recordTime = now,
                mealType = FoodMealType.fromHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
                note = "",
                adviceTitle = "食用建议：少吃",
                adviceContent = "热量偏高，建议作为正餐少量食用。可搭配无糖豆浆或酸奶增加蛋白质，并搭配蔬菜平衡营养。",
                tipContent = "面包和奶油热量密集，建议控制份量，避免搭配含糖饮品。"
            )
        }
    }
}
