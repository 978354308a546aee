/*
 * Gson maps a trend response for one part into this, with latest measurements keyed by string and
 * a list of dated points.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, which gives a no-arg constructor, so keys absent from the JSON
 * stay empty.
 */
data class DimensionTrendPayload(
    val part: String = "",
    @SerializedName("period_type") val periodType: String = "",
    val period: String = "",
    @SerializedName("range_start") val rangeStart: String = "",
    @SerializedName("range_end") val rangeEnd: String = "",
    @SerializedName("latest_measurements") val latestMeasurements: Map<String, DimensionMeasurementPayload> = emptyMap(),
    @SerializedName("trend_data") val trendData: List<DimensionTrendPointPayload> = emptyList()
)
