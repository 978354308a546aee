/*
 * Carries one weight record parsed by Gson; every field is nullable and defaults to null.
 */
package com.thin.app.home

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class WeightRecordPayload(
    val id: JsonElement? = null,
    @SerializedName("user_id") val userId: Int? = null,
    val weight: Double? = null,
    @SerializedName("record_date") val recordDate: String? = null,
    @SerializedName("record_time") val recordTime: String? = null,
    val createtime: String? = null,
    val updatetime: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
