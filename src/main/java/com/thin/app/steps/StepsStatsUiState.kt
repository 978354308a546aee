/*
 * Holds one immutable snapshot of the steps statistics screen, from the chosen span and dates to
 * totals, goal counts and chart points.
 */
package com.thin.app.steps

/**
 * targetSteps has no default, so every construction must supply it.
 */
data class StepsStatsUiState(
    val tab: StepsStatsTab = StepsStatsTab.DAY,
    val selectedDate: String = "",
    val loadedDate: String = "",
    val dateLabel: String = "",
    val canGoNext: Boolean = false,
    val loading: Boolean = false,
    val totalSteps: Long = 0,
    val averageSteps: Long = 0,
    val achieved: Int = 0,
    val achievedTotal: Int = 0,
    val points: List<StepsTrendPoint> = emptyList(),
    val targetSteps: Long,
    val distanceKm: Double = 0.0,
    val calories: Int? = null,
    val durationMinutes: Int = 0,
)
