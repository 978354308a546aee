/*
 * Gson model for one dated point of a water trend.
 */
package com.thin.app.home

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The quantity may come under amount, total_amount or value, each kept as raw JsonElement.
 */
data class WaterTrendPayload(
    val date: String? = null,
    val amount: JsonElement? = null,
    @SerializedName("total_amount") val totalAmount: JsonElement? = null,
    val value: JsonElement? = null,
)
