/*
 * Classifies a weight change and chooses which current and previous weights the feedback shows,
 * preferring server and recorded values and falling back step by step.
 */
package com.thin.app.weight

import kotlin.math.abs

object WeightFeedbackRules {
    private const val SAME_THRESHOLD_KG = 0.05f

    fun kindOf(deltaKg: Float): WeightFeedbackKind {
        return when {
            // A change of -0.04 kg counts as SAME, and -0.06 kg counts as LIGHTER.
            abs(deltaKg) <= SAME_THRESHOLD_KG -> WeightFeedbackKind.SAME
            deltaKg < 0f -> WeightFeedbackKind.LIGHTER
            else -> WeightFeedbackKind.HEAVIER
        }
    }

    fun resolve(
        submittedKg: Float,
        recordedPreviousKg: Float?,
        serverCurrentKg: Float?,
        serverPreviousKg: Float?,
        serverChangeKg: Float?
    ): WeightFeedback {
        val currentKg = serverCurrentKg.validWeight() ?: submittedKg
        // When only the server change is valid, previous is current minus change: a current weight
        // of 70 with a change of -0.5 gives 70.5. If nothing is valid, previous equals current.
        val previousKg = recordedPreviousKg.validWeight()
            ?: serverPreviousKg.validWeight()
            ?: serverChangeKg.validDelta()?.let { currentKg - it }.validWeight()
            ?: currentKg
        return WeightFeedback(currentKg, previousKg)
    }

    private fun Float?.validWeight(): Float? =
        takeIf { it != null && it.isFinite() && it > 0f }

    private fun Float?.validDelta(): Float? =
        takeIf { it != null && it.isFinite() }
}
