/*
 * Gson model for one day's check-in state, identified by date.
 */
package com.thin.app.checkin

import com.google.gson.annotations.SerializedName

data class DietCheckInDayPayload(
    val date: String,
    @SerializedName("checked_in")
    val checkedIn: Boolean,
)
