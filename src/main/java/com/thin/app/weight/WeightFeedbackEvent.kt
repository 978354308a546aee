/*
 * Wraps a WeightFeedback so it can be passed along as an event.
 */
package com.thin.app.weight

data class WeightFeedbackEvent(
    val feedback: WeightFeedback,
)
