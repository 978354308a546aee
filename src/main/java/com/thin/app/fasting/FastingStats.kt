/*
 * Gson model for fasting statistics over one period, mapping snake_case JSON keys to fields;
 * buckets and distribution are nullable, so absent arrays deserialize as null.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingStats(
    @SerializedName("period_start_at") val periodStart: Long,
    @SerializedName("period_end_at") val periodEnd: Long,
    val buckets: List<FastingBucket>?,
    @SerializedName("completed_days") val completedDays: Int,
    @SerializedName("eligible_days") val eligibleDays: Int,
    @SerializedName("completion_rate_percent") val completionRatePercent: Int,
    @SerializedName("plan_distribution") val distribution: List<FastingDistribution>?,
)
