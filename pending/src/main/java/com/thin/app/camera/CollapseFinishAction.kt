/*
 * Turns the inline result off and then closes the camera activity immediately.
 */
package com.thin.app.camera

private class CollapseFinishAction(
    private val activity: FoodCameraActivity,
) : () -> Unit {
    override fun invoke() {
        activity.showingInlineResult = false
        activity.finishImmediately()
    }
}
