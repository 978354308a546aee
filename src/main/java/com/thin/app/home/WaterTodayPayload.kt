/*
 * Holds one day's water summary as Gson reads it, with that day's entries nested as
 * WaterRecordPayload items.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a missing key, records included, stays null.
 */
data class WaterTodayPayload(
    val date: String? = null,
    @SerializedName("target_amount") val targetAmount: Double? = null,
    @SerializedName("total_amount") val totalAmount: Double? = null,
    @SerializedName("remaining_amount") val remainingAmount: Double? = null,
    val progress: Double? = null,
    val count: Int? = null,
    val records: List<WaterRecordPayload>? = null,
)
