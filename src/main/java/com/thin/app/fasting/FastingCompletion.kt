/*
 * Gson response for a saved fast: the record, an optional eating start time and the user's plan.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingCompletion(
    val record: FastingRecord,
    @SerializedName("eating_started_at") val eatingStart: Long?,
    @SerializedName("my_plan") val myPlan: FastingMyPlan,
)
