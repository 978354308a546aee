/*
 * Models a diet statistics response for Gson: a start and end date, calorie totals and targets, a
 * trend list, meal summaries and a nested nutrition summary.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null and callers
 * must check it.
 */
data class DietStatsPayload(
    @SerializedName("start_date")
    val startDate: String? = null,
    @SerializedName("end_date")
    val endDate: String? = null,
    @SerializedName("total_calories")
    val totalCalories: Double? = null,
    @SerializedName("average_calories")
    val averageCalories: Double? = null,
    @SerializedName("target_calories")
    val targetCalories: Double? = null,
    @SerializedName("target_calories_total")
    val targetCaloriesTotal: Double? = null,
    @SerializedName("target_completion")
    val targetCompletion: Double? = null,
    val trend: List<DietStatsTrendPayload>? = null,
    @SerializedName("meal_summary")
    val mealSummary: List<DietStatsMealPayload>? = null,
    @SerializedName("nutrition_summary")
    val nutritionSummary: DietStatsNutritionPayload? = null,
)
