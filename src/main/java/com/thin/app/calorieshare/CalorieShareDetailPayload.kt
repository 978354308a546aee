/*
 * Detail response for one date: the user's and a friend's daily data, plus a count of shared days.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareDetailPayload(
    val date: String = "",
    val self: CalorieShareDailyData = CalorieShareDailyData(),
    val friend: CalorieShareDailyData = CalorieShareDailyData(),
    @SerializedName("shared_days") val sharedDays: Int = 0
)
