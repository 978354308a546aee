/*
 * Gson maps a plan day's nutrient targets or differences: calories and the three macros.
 */
package com.thin.app.home

data class RecipeNutritionPayload(
    val calories: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    val carbs: Double = 0.0,
)
