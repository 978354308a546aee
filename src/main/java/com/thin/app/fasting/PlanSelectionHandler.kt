/*
 * Handles picking a plan by list index, either opening the recharge screen or switching the
 * current plan to it.
 */
package com.thin.app.fasting

import com.thin.app.core.auth.VipAccess
import com.thin.app.recharge.RechargeActivity

private class PlanSelectionHandler(
    private val plans: List<FastingPlan>,
    private val fragment: FastingFragment,
    private val current: FastingMyPlan,
) : (Int) -> Unit {

    override fun invoke(i: Int) {
        val plan = plans[i]
        // Only requiresVip == 1 gates the plan, and only for non-VIP users; any other value
        // switches directly.
        if (plan.requiresVip == 1 && !VipAccess.isVip) {
            RechargeActivity.start(fragment.requireActivity())
        } else {
            fragment.viewModel.changePlan(current, plan)
        }
    }
}
