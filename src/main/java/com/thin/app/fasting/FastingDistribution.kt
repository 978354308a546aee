/*
 * Gson model of one plan_distribution row: the plan, how many completed fasts used it and their
 * share of the period in percent.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingDistribution(
    @SerializedName("plan_id") val planId: String,
    @SerializedName("plan_name") val planName: String,
    val count: Int,
    val percent: Int,
)
