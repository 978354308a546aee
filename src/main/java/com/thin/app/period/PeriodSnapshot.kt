/*
 * Gson-mapped period data. Every field is nullable, so missing JSON keys become null, and duration
 * reads menstrual_duration_days.
 */
package com.thin.app.period

import com.google.gson.annotations.SerializedName

data class PeriodSnapshot(
    val revision: Long?,
    val month: String?,
    val today: String?,
    @SerializedName("menstrual_duration_days")
    val duration: Int?,
    val overview: PeriodOverview?,
    val days: List<PeriodDay>?,
    val cycles: List<PeriodCycle>? = null,
)
