/*
 * One cycle action to send, with optional date, cycle, duration and symptoms.
 */
package com.thin.app.period

data class PeriodCycleMutation(
    val action: PeriodCycleAction,
    val date: String? = null,
    val cycleId: String? = null,
    val durationDays: Int? = null,
    val symptoms: PeriodSymptoms? = null
)
