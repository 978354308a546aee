/*
 * One trend point: a date, its label and that day's calorie total.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class DietStatsTrendPayload(
    val date: String? = null,
    val label: String? = null,
    @SerializedName("total_calories")
    val totalCalories: Double? = null,
)
