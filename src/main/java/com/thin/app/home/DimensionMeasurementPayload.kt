/*
 * Pairs a string value with its record_date, both defaulting to empty strings.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class DimensionMeasurementPayload(
    val value: String = "",
    @SerializedName("record_date")
    val recordDate: String = "",
)
