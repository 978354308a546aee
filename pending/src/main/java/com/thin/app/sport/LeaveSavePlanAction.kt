/*
 * A no-argument action that delegates to the activity's savePlan.
 */
package com.thin.app.sport

class LeaveSavePlanAction(
    private val activity: SportActivity,
) : () -> Unit {
    override fun invoke() = activity.savePlan()
}
