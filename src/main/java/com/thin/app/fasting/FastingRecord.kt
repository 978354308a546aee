/*
 * Holds one fasting record parsed by Gson, with each SerializedName key mapped onto its field and
 * status read under its own name.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

/**
 * end is nullable, so a record may carry no end time.
 */
data class FastingRecord(
    @SerializedName("record_id") val id: String,
    @SerializedName("plan_instance_id") val instanceId: String,
    val status: String,
    @SerializedName("plan_id") val planId: String,
    @SerializedName("plan_name") val planName: String,
    @SerializedName("start_at") val start: Long,
    @SerializedName("end_at") val end: Long?,
    @SerializedName("duration_seconds") val duration: Long,
    @SerializedName("planned_fasting_seconds") val plannedDuration: Long,
)
