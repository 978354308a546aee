/*
 * Daily calorie, water and step targets that PlanTargetStore resolves and saves.
 */
package com.thin.app.plan

data class PlanTargets(
    val calorieKcal: Int,
    val waterMl: Int,
    val steps: Int,
)
