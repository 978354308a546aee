/*
 * One recipe day's calories and its three macros, each as grams and as a share of the macro
 * calories in percent.
 */
package com.thin.app.home

data class RecipeNutritionData(
    val totalCalories: Int,
    val carbohydrateGrams: Int,
    val carbohydratePercent: Int,
    val fatGrams: Int,
    val fatPercent: Int,
    val proteinGrams: Int,
    val proteinPercent: Int,
)
