/*
 * Immutable value reporting one date's water intake against its goal, with some figures possibly
 * null.
 */
package com.thin.app.water

data class WaterFeedback(
    val date: String,
    val totalMl: Int?,
    val goalMl: Int,
    val goalReached: Boolean,
    val count: Int?,
    val streak: Int?,
)
