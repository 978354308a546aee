/*
 * Gson-mapped record of one calendar day's period status, period-start flag and symptoms.
 */
package com.thin.app.period

import com.google.gson.annotations.SerializedName

data class PeriodDay(
    val date: String,
    val status: String?,
    @SerializedName("is_period_start") val isStart: Boolean?,
    val record: PeriodSymptoms?
)
