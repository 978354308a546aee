/*
 * Describes a plan template whose durations set the fasting and eating windows used by
 * FastingMyPlan.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingPlan(
    @SerializedName("plan_id") val id: String,
    val name: String,
    @SerializedName("fasting_seconds") val fastingSeconds: Long,
    @SerializedName("eating_seconds") val eatingSeconds: Long,
    @SerializedName("badge_text") val badge: String?,
    @SerializedName("sort_order") val order: Int,
    @SerializedName("requires_vip", alternate = ["need_vip"]) val requiresVip: Int? = null
)
