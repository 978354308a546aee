/*
 * Notice of a recipe change, optionally naming the affected date and calorie target.
 */
package com.thin.app.home

data class RecipeChangedEvent(
    val targetDate: String? = null,
    val calorieTarget: Int? = null
)
