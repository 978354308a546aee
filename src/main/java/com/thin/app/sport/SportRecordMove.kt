/*
 * One exercise within a SportRecord: its reps, sets and load, with optional MET and kcal values.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportRecordMove(
    val title: String,
    @SerializedName("count_unit") val countUnit: String,
    val reps: Int,
    val sets: Int,
    val kilograms: Double,
    val met: Double?,
    val kcal: Double?,
)
