package com.thin.app.calorie

/** 热量统计页 UI 状态，默认值为空态。 */
data class CalorieStatsUiState(
    val tab: CalorieStatsTab = CalorieStatsTab.DAY,
    val selectedDate: String = "",
    val dateLabel: String = "",
    val canGoNext: Boolean = false,
    val totalCalories: Int = 0,
    val averageCalories: Int = 0,
    val targetCalories: Int = 0,
    val periodTarget: Int = 0,
    val completion: Int = 0,
    val trendPoints: List<CalorieTrendPoint> = emptyList(),
    val meals: List<CalorieMealItem> = emptyList(),
    val nutrients: List<CalorieNutrientItem> = emptyList()
)
