/*
 * Carries a workout to be saved and round-trips it as JSON text through encode and decode.
 * client_request_id holds requestId, and only type, start time, duration and time zone have no
 * default.
 */
package com.thin.app.sport

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SportRecordWrite(
    @SerializedName("client_request_id") val requestId: String,
    val type: String,
    @SerializedName("started_at") val startedAt: Long,
    @SerializedName("duration_seconds") val durationSeconds: Int,
    @SerializedName("time_zone") val timeZone: String,
    @SerializedName("weight_kg") val weightKg: Double? = null,
    @SerializedName("daily_type_id") val dailyTypeId: String? = null,
    val title: String? = null,
    @SerializedName("manual_kcal") val manualKcal: Int? = null,
    val items: List<SportSetWrite>? = null,
    @SerializedName("preset_id") val presetId: String? = null,
    @SerializedName("estimate_daily_type_id") val estimateDailyTypeId: String? = null,
) {
    /**
     * decode returns null instead of throwing when the string is null or Gson fails to parse it.
     */
    companion object { fun decode(value: String?): SportRecordWrite? = value?.let { runCatching { Gson().fromJson(it, SportRecordWrite::class.java) }.getOrNull() } }
    fun encode(): String = Gson().toJson(this)
}
