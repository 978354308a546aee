/*
 * Gson body for one logged set; moveId serializes as move_id.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportSetWrite(
    @SerializedName("move_id") val moveId: String,
    val reps: Int,
    val sets: Int,
    val kilograms: Double,
)
