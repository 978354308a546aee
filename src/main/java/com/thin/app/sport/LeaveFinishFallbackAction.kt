/*
 * Another no-argument action that does nothing but finish the given activity.
 */
package com.thin.app.sport

class LeaveFinishFallbackAction(
    private val activity: SportActivity,
) : () -> Unit {
    override fun invoke() = activity.finish()
}
