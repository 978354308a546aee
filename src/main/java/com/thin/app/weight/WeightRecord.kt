/*
 * Holds one weight entry for display, with optional raw date and time.
 */
package com.thin.app.weight

data class WeightRecord(
    val id: Int,
    val timeLabel: String,
    val weightKg: Float,
    val recordDate: String = "",
    val recordTimeRaw: String? = null,
)
