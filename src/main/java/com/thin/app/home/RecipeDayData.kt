/*
 * One numbered recipe day with its meals and nutrition summary.
 */
package com.thin.app.home

data class RecipeDayData(
    val number: Int,
    val meals: List<RecipeMealData>,
    val nutrition: RecipeNutritionData
)
