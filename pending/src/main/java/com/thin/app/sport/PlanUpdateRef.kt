/*
 * Callback that forwards a plan unchanged to the activity's updatePlan.
 */
package com.thin.app.sport

internal class PlanUpdateRef(
    private val activity: SportActivity
) : (SportPlan) -> Unit {
    override fun invoke(plan: SportPlan) {
        activity.updatePlan(plan)
    }
}
