/*
 * Gson-mapped record of a day's start time, status and completed count.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingWeekDay(
    @SerializedName("day_start_at")
    val dayStart: Long,
    val status: String,
    @SerializedName("completed_count")
    val completedCount: Int
)
