/*
 * Carries a weight save response from Gson, nesting the saved record as a WeightRecordPayload,
 * with every field null when absent.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class WeightSavePayload(
    val record: WeightRecordPayload? = null,
    @SerializedName("previous_weight") val previousWeight: Double? = null,
    @SerializedName("current_weight") val currentWeight: Double? = null,
    val change: Double? = null,
    @SerializedName("change_type") val changeType: String? = null,
)
