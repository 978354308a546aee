/*
 * Models a water-intake list response holding a date or a start–end range, summary figures, trend
 * points and individual records. Every field is nullable with a null default, so a missing key
 * leaves its field null.
 */
package com.thin.app.home

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Summary figures and groupedByDate stay raw JsonElement, so each may be a number, string, object
 * or JSON null for the caller to read; only trend data and records parse into typed payloads.
 */
data class WaterListPayload(
    val type: String? = null,
    val date: String? = null,
    @SerializedName("start_date") val startDate: String? = null,
    @SerializedName("end_date") val endDate: String? = null,
    @SerializedName("avg_daily_amount") val avgDailyAmount: JsonElement? = null,
    @SerializedName("avg_amount") val avgAmount: JsonElement? = null,
    val average: JsonElement? = null,
    @SerializedName("days_count") val daysCount: JsonElement? = null,
    @SerializedName("record_count") val recordCount: JsonElement? = null,
    @SerializedName("total_amount") val totalAmount: JsonElement? = null,
    @SerializedName("target_amount") val targetAmount: JsonElement? = null,
    @SerializedName("grouped_by_date") val groupedByDate: JsonElement? = null,
    @SerializedName("trend_data") val trendData: List<WaterTrendPayload>? = null,
    val records: List<WaterRecordPayload>? = null
)
