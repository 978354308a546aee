/*
 * Gson model for one point of a weight trend: its date and label, and the weight under weight,
 * avg_weight or value.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class WeightTrendPayload(
    val date: String? = null,
    val label: String? = null,
    val weight: Double? = null,
    @SerializedName("avg_weight") val avgWeight: Double? = null,
    val value: Double? = null,
)
