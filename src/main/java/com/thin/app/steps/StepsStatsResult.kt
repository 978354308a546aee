/*
 * Immutable summary of step statistics over a date range, including trend points, target, distance
 * and optional calories.
 */
package com.thin.app.steps

data class StepsStatsResult(
    val startDate: String,
    val endDate: String,
    val totalSteps: Long,
    val averageSteps: Long,
    val achieved: Int,
    val achievedTotal: Int,
    val points: List<StepsTrendPoint>,
    val targetSteps: Long,
    val distanceKm: Double,
    val calories: Int?,
    val durationMinutes: Int,
)
