/*
 * Immutable water-screen state; two getters derive goal progress and shortcut beverages from the
 * stored fields.
 */
package com.thin.app.water

import com.thin.app.home.WaterBeverage

data class WaterUiState(
    val tab: WaterTab = WaterTab.DAY,
    val selectedDate: String = "",
    val dateLabel: String = "",
    val loaded: Boolean = false,
    val canGoPrev: Boolean = true,
    val canGoNext: Boolean = false,
    val totalMl: Int = 0,
    val remainMl: Int = 0,
    val goalMl: Int = 2000,
    val records: List<WaterRecord> = emptyList(),
    val beverages: List<WaterBeverage> = emptyList(),
    val selectedBeverageId: String? = null,
    val checkedBeverageIds: List<String> = emptyList(),
    val chartBars: List<WaterChartBar> = emptyList(),
    val averageMl: Int = 0,
    val achievedDays: Int = 0,
    val totalLiter: String = "0.00",
    val saving: Boolean = false,
) {
    /**
     * Clamped to 0..1 and 0 when the goal isn't positive: 500 of 2000 ml gives 0.25, and 2500
     * gives 1.0.
     */
    val progress: Float
        get() = if (goalMl > 0) (totalMl.toFloat() / goalMl).coerceIn(0f, 1f) else 0f

    /**
     * With no checked ids, every beverage qualifies; otherwise only checked ones, in list order,
     * capped at five.
     */
    val beverageShortcuts: List<WaterBeverage>
        get() = run {
            val checked = checkedBeverageIds.toSet()
            (if (checked.isEmpty()) beverages else beverages.filter { it.id in checked }).take(5)
        }
}
