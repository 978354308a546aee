/*
 * Holds one chart bar's label, date and calorie value.
 */
package com.thin.app.calorie

data class CalorieTrendPoint(
    val label: String,
    val date: String,
    val calories: Float,
)
