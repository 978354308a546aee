/*
 * One cycle from the server. actionFor treats its yyyy-MM-dd start and end as inclusive.
 */
package com.thin.app.period

import com.google.gson.annotations.SerializedName

data class PeriodCycle(
    @SerializedName("cycle_id") val id: String,
    @SerializedName("start_date") val start: String,
    @SerializedName("end_date") val end: String
)
