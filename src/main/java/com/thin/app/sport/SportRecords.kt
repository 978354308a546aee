/*
 * Gson-mapped page of sport records with duration, calorie and count totals, plus a nullable
 * cursor for the following page.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportRecords(
    val items: List<SportRecord>,
    @SerializedName("total_duration_seconds") val totalDurationSeconds: Int,
    @SerializedName("total_kcal") val totalKcal: Double?,
    @SerializedName("next_cursor") val nextCursor: String?,
    @SerializedName("total_count") val totalCount: Int,
)
