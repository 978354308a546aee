/*
 * Estimates walking distance from steps and calories from minutes.
 */
package com.thin.app.steps

import kotlin.math.roundToInt

class WalkingEstimate(
    heightCm: Int?,
    sex: Int?,
    private val weightKg: Double?
) {

    /**
     * Stride is 45% of height for sex 1 or 47% for sex 2, and 0.7 m otherwise; for example, 170 cm
     * and sex 1 give 0.765 m.
     */
    private val strideMeters = when {
        sex == 1 && heightCm != null -> heightCm * 0.45 / 100.0
        sex == 2 && heightCm != null -> heightCm * 0.47 / 100.0
        else -> 0.7
    }

    fun distanceKm(steps: Long): Double = steps * strideMeters / 1_000.0

    fun calories(minutes: Int): Int? {
        if (minutes == 0) return 0
        // Without a weight the result is null, unless minutes is zero.
        val weight = weightKg ?: return null
        // kcal = MET * 3.5 * kg / 200 per minute
        return (WALKING_MET * 3.5 * weight * minutes / 200.0).roundToInt()
    }

    private companion object {
        const val WALKING_MET = 3.5
    }
}
