/*
 * Holds the inputs for generating a custom recipe plan.
 */
package com.thin.app.home

/**
 * Macro targets default to null when unset; strict calorie matching is on and manual-target saving
 * is off unless the caller sets them.
 */
data class CustomRecipeGenerateRequest(
    val calorieTarget: Int,
    val proteinTarget: Double? = null,
    val fatTarget: Double? = null,
    val carbsTarget: Double? = null,
    val days: Int,
    val startDate: String,
    val dietPreference: String,
    val foodAllergens: String,
    val mealsPerDay: Int,
    val mealScenarios: String,
    val clientRequestId: String,
    val saveManualTarget: Boolean = false,
    val strictCalorieTarget: Boolean = true
)
