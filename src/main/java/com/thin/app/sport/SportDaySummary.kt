/*
 * Gson-mapped per-date calorie summary split into exercise, steps and activity kcal, each possibly
 * null.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportDaySummary(
    val date: String,
    @SerializedName("exercise_kcal") val exerciseKcal: Double?,
    @SerializedName("steps_kcal") val stepsKcal: Double?,
    @SerializedName("activity_kcal") val activityKcal: Double?
)
