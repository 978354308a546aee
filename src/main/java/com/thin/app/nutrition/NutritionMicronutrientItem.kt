/*
 * Holds one micronutrient's type and its percentage value.
 */
package com.thin.app.nutrition

data class NutritionMicronutrientItem(val type: String, val percent: Int)
