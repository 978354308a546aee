/*
 * Holds a snapshot of everything the weight screen shows for one tab and selected date, including
 * current, target and remaining weight, records, chart points with their extremes, and a saving
 * flag.
 */
package com.thin.app.weight

data class WeightUiState(
    val tab: WeightTab = WeightTab.DAY,
    val selectedDate: String = "",
    val dateLabel: String = "",
    val loaded: Boolean = false,
    val canGoPrev: Boolean = true,
    val canGoNext: Boolean = false,
    val todayKg: Float? = null,
    val targetKg: Float = 0f,
    val remainKg: Float? = null,
    val deltaKg: Float? = null,
    val hasDelta: Boolean = false,
    val records: List<WeightRecord> = emptyList(),
    val averageKg: Float? = null,
    val chartPoints: List<WeightChartPoint> = emptyList(),
    val maxKg: Float? = null,
    val minKg: Float? = null,
    val recordDays: Int = 0,
    val yearChangeKg: Float? = null,
    val saving: Boolean = false,
)
