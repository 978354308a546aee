/*
 * Describes one day cell of the home week strip, including its calorie status.
 */
package com.thin.app.home

data class HomeWeekDay(
    val weekLabelRes: Int,
    val dayOfMonth: Int,
    val selected: Boolean,
    val date: String,
    val enabled: Boolean = true,
    val calorieStatus: HomeCalorieStatus = HomeCalorieStatus.UNRECORDED,
)
