/*
 * Wraps a check-in payload in a single-field event type.
 */
package com.thin.app.checkin

data class DietCheckInEvent(
    val payload: DietCheckInPayload
)
