/*
 * Maps meal types to a label resource and an API value. fromApi matches English or Chinese values
 * regardless of case, and falls back to fromHour for null or unknown input.
 */
package com.thin.app.camera

import androidx.annotation.StringRes
import com.thin.app.R
import java.util.Locale

enum class FoodMealType(
    @StringRes val labelRes: Int,
    val apiValue: String
) {
    BREAKFAST(R.string.food_result_meal_breakfast, "breakfast"),
    LUNCH(R.string.food_result_meal_lunch, "lunch"),
    DINNER(R.string.food_result_meal_dinner, "dinner"),
    SNACK(R.string.food_result_meal_snack, "snack");

    companion object {
        /**
         * Hours 22 to 4, and any out-of-range value, map to SNACK; for example, 15 also gives
         * SNACK.
         */
        fun fromHour(hour: Int): FoodMealType = when {
            hour in 5..10 -> BREAKFAST
            hour in 11..13 -> LUNCH
            hour in 14..16 -> SNACK
            hour in 17..21 -> DINNER
            else -> SNACK
        }

        fun fromApi(value: String?, hour: Int): FoodMealType {
            return when (value?.trim()?.lowercase(Locale.ROOT)) {
                "breakfast", "早餐" -> BREAKFAST
                "lunch", "午餐" -> LUNCH
                "dinner", "晚餐" -> DINNER
                "snack", "加餐", "零食" -> SNACK
                else -> fromHour(hour)
            }
        }
    }
}
