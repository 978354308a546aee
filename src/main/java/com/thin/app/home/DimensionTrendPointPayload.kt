/*
 * One dated point in a trend, with both the date and the value kept as strings.
 */
package com.thin.app.home

data class DimensionTrendPointPayload(
    val date: String = "",
    val value: String = "",
)
