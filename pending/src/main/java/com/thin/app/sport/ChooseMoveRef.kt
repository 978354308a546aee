/*
 * Callback that calls the activity's chooseMove each time it is invoked.
 */
package com.thin.app.sport

internal class ChooseMoveRef(
    private val activity: SportActivity
) : () -> Unit {
    override fun invoke() {
        activity.chooseMove()
    }
}
