/*
 * Holds one nullable entry per nutrient for the nutrition summary nested in DietStatsPayload,
 * filled by Gson.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * The vitamin fields read snake_case JSON keys, and the other fields use their Kotlin names as
 * keys.
 */
data class DietStatsNutritionPayload(
    val carbohydrates: DietStatsNutritionItemPayload? = null,
    val fat: DietStatsNutritionItemPayload? = null,
    val protein: DietStatsNutritionItemPayload? = null,
    val calcium: DietStatsNutritionItemPayload? = null,
    val iron: DietStatsNutritionItemPayload? = null,
    @SerializedName("vitamin_c")
    val vitaminC: DietStatsNutritionItemPayload? = null,
    @SerializedName("vitamin_b")
    val vitaminB: DietStatsNutritionItemPayload? = null,
)
