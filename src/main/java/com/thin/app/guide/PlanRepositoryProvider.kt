/*
 * A factory function that returns a fresh PlanRepository on each invocation.
 */
package com.thin.app.guide

import com.thin.app.plan.PlanRepository

object PlanRepositoryProvider : () -> PlanRepository {
    override fun invoke(): PlanRepository = PlanRepository()
}
