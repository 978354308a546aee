/*
 * Gson-mapped payload for a finished fast, mapping snake_case JSON keys onto the end time,
 * optional record, plan and eating-window start.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingEnd(
    @SerializedName("ended_at") val endedAt: Long,
    val record: FastingRecord?,
    @SerializedName("my_plan") val myPlan: FastingMyPlan,
    @SerializedName("eating_started_at") val eatingStart: Long? = null,
)
