/*
 * Gson-mapped check-in summary: three snake_case JSON names map to fields, while week keeps its
 * own name.
 */
package com.thin.app.checkin

import com.google.gson.annotations.SerializedName

data class DietCheckInPayload(
    @SerializedName("record_date")
    val recordDate: String,
    @SerializedName("accumulated_days")
    val accumulatedDays: Int,
    @SerializedName("first_record_today")
    val firstRecordToday: Boolean,
    val week: List<DietCheckInDayPayload>
)
