/*
 * A chart point whose null weightKg leaves the label without a value.
 */
package com.thin.app.weight

data class WeightChartPoint(
    val label: String,
    val weightKg: Float?,
    val date: String = "",
)
