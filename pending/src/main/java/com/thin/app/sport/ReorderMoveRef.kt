/*
 * Callback that passes the from and to positions unchanged to the activity's reorderMove.
 */
package com.thin.app.sport

internal class ReorderMoveRef(
    private val activity: SportActivity
) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) {
        activity.reorderMove(from, to)
    }
}
