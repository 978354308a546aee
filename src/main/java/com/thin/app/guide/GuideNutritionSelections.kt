/*
 * Holds the user's guide answers that GuideNutritionPlanRules reads to build display text and API
 * values.
 */
package com.thin.app.guide

data class GuideNutritionSelections(
    val dietPreference: Int = 0,
    val allergenIndexes: Set<Int> = emptySet(),
    val otherAllergen: String = "",
    val mealsPerDay: Int = 3,
    val mealScenarios: Set<String> = emptySet(),
)
