/*
 * Holds one macro nutrient's amount, target and percentages, keyed by type.
 */
package com.thin.app.nutrition

data class NutritionMacroItem(val type: String, val value: Double, val target: Double, val percent: Int, val sharePercent: Int)
