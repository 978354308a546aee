/*
 * A no-argument action that simply finishes the given activity.
 */
package com.thin.app.sport

class LeaveFinishAction(
    private val activity: SportActivity,
) : () -> Unit {
    override fun invoke() = activity.finish()
}
