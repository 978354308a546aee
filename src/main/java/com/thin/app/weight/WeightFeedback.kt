/*
 * deltaKg is current minus previous; 70.5 against 71 gives -0.5.
 */
package com.thin.app.weight

data class WeightFeedback(
    val currentKg: Float,
    val previousKg: Float,
) {
    val deltaKg: Float get() = currentKg - previousKg
    val kind: WeightFeedbackKind get() = WeightFeedbackRules.kindOf(deltaKg)
}
