/*
 * Gson model for a date range whose start and end strings may each be null.
 */
package com.thin.app.home

data class WeightDateRangePayload(
    val start: String? = null,
    val end: String? = null,
)
