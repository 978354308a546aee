/*
 * One record with id, part, value and dates, all strings; the record_date and created_at JSON keys
 * map to camelCase.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class DimensionRecordPayload(
    val id: String = "",
    val part: String = "",
    val value: String = "",
    @SerializedName("record_date")
    val recordDate: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
)
