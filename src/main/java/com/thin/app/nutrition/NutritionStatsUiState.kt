/*
 * Holds the state shown for nutrition statistics. The defaults give the DAY tab, empty date
 * strings, zero calories and empty lists.
 */
package com.thin.app.nutrition

import com.thin.app.calorie.CalorieStatsTab

data class NutritionStatsUiState(val tab: CalorieStatsTab = CalorieStatsTab.DAY, val selectedDate: String = "", val dateLabel: String = "", val canGoNext: Boolean = false, val totalCalories: Int = 0, val macros: List<NutritionMacroItem> = emptyList(), val micros: List<NutritionMicronutrientItem> = emptyList())
