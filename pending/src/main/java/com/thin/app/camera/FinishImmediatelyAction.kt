/*
 * Adapts the activity's immediate finish into a no-argument function value.
 */
package com.thin.app.camera

internal class FinishImmediatelyAction(
    private val activity: FoodRecognizeActivity,
) : () -> Unit {
    override fun invoke() {
        activity.finishImmediately()
    }
}
