/*
 * Gson maps one plan day from snake_case JSON keys: its nutrient totals, optional targets and diff
 * breakdowns, a pass flag and its meals.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent JSON keys leave zero, false, empty or null values.
 */
data class CustomRecipeDayPayload(
    @SerializedName("day_index") val dayIndex: Int = 0,
    @SerializedName("plan_date") val planDate: String = "",
    @SerializedName("calorie_target") val calorieTarget: Double = 0.0,
    val calories: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    val carbs: Double = 0.0,
    val targets: RecipeNutritionPayload? = null,
    val diff: RecipeNutritionPayload? = null,
    val pass: Boolean = false,
    val meals: List<CustomRecipeMealPayload> = emptyList()
)
