/*
 * Maps string keys to measurements for one date; status defaults to no_data.
 */
package com.thin.app.home

data class DimensionOverviewPayload(
    val date: String = "",
    val status: String = "no_data",
    val measurements: Map<String, DimensionMeasurementPayload> = emptyMap(),
)
