/*
 * Callback that forwards a position and its set unchanged to the activity's chooseMovePosition.
 */
package com.thin.app.sport

internal class ChooseMovePositionRef(
    private val activity: SportActivity
) : (Int, SportSet) -> Unit {
    override fun invoke(position: Int, set: SportSet) {
        activity.chooseMovePosition(position, set)
    }
}
