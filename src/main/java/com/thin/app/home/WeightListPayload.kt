/*
 * Holds a weight list response as Gson reads it: snake_case keys map to properties through
 * SerializedName, others bind by name, and nested range, trend and record data fill their own
 * payload classes.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so Kotlin adds a no-argument constructor and an absent key
 * leaves its property null.
 */
data class WeightListPayload(
    val type: String? = null,
    val date: String? = null,
    @SerializedName("date_range") val dateRange: WeightDateRangePayload? = null,
    @SerializedName("date_range_text") val dateRangeText: String? = null,
    @SerializedName("start_date") val startDate: String? = null,
    @SerializedName("end_date") val endDate: String? = null,
    @SerializedName("latest_weight") val latestWeight: Double? = null,
    @SerializedName("latest_comparison_change") val latestComparisonChange: Double? = null,
    @SerializedName("current_weight") val currentWeight: Double? = null,
    @SerializedName("target_weight") val targetWeight: Double? = null,
    @SerializedName("total_change") val totalChange: Double? = null,
    @SerializedName("comparison_change") val comparisonChange: Double? = null,
    @SerializedName("avg_weight") val avgWeight: Double? = null,
    @SerializedName("trend_data") val trendData: List<WeightTrendPayload>? = null,
    val records: List<WeightRecordPayload>? = null,
    @SerializedName("display_unit") val displayUnit: String? = null,
)
