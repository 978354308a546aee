/*
 * Bundles a PlanProfile with its PlanTargets as one recalculation result.
 */
package com.thin.app.weight

import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanTargets

data class RecalculatedWeightPlan(
    val profile: PlanProfile,
    val targets: PlanTargets,
)
