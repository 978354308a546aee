package com.thin.app.water

/**
 * Data for one chart bar. The chart view reads label and amountMl but not date.
 */
data class WaterChartBar(
    val label: String,
    val amountMl: Int,
    val date: String,
)
