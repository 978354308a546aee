/*
 * Immutable plan inputs held as integer codes, with a start time that defaults to zero.
 */
package com.thin.app.plan

data class PlanProfile(
    val sex: Int,
    val birthYear: Int,
    val heightCm: Int,
    val weightKg: Float,
    val targetWeightKg: Float,
    val weeks: Int,
    val goal: Int,
    val activityLevel: Int,
    val startedAtMillis: Long = 0L,
)
