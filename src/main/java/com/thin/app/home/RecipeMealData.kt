/*
 * Groups a meal's foods with its whole-number calories and its carbohydrate, protein and fat
 * grams, which are held as strings.
 */
package com.thin.app.home

data class RecipeMealData(
    val name: String,
    val calories: Int,
    val carbohydrateGrams: String,
    val proteinGrams: String,
    val fatGrams: String,
    val imageRes: Int,
    val foods: List<RecipeFoodData>,
    val id: Int = 0,
    val imageUrl: String? = null
)
