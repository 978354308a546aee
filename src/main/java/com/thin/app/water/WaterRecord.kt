/*
 * Immutable value holding one water entry; beverageId, iconUrl and colorHex may each be null.
 */
package com.thin.app.water

data class WaterRecord(
    val id: String,
    val name: String,
    val timeLabel: String,
    val amountMl: Int,
    val beverageId: String?,
    val iconUrl: String?,
    val colorHex: String?,
)
