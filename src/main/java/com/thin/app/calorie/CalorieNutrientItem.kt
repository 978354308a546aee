/*
 * Holds a nutrient's value, target and percent, all nullable, defaulting 0.0.
 */
package com.thin.app.calorie

data class CalorieNutrientItem(
    val type: String,
    val value: Double? = 0.0,
    val target: Double? = 0.0,
    val percent: Double? = 0.0
)
