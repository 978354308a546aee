/*
 * Pairs an optional check-in payload with whether to show a celebration.
 */
package com.thin.app.checkin

data class DietCheckInResult(
    val payload: DietCheckInPayload?,
    val shouldCelebrate: Boolean,
)
