/*
 * Pairs a plan with a completion time and a duration, both Long.
 */
package com.thin.app.fasting

data class FastingPendingCompletion(
    val plan: FastingMyPlan,
    val completedAt: Long,
    val duration: Long
)
