/*
 * Wraps a plan list, which is null when absent from JSON.
 */
package com.thin.app.fasting

data class FastingPlans(
    val plans: List<FastingPlan>?
)
