/*
 * Shows the recognizing ring and starts its scan when a cutout entrance completes. The generation
 * is captured when the action is built and compared only when it runs.
 */
package com.thin.app.camera

import android.view.View

private class CutoutEnterAction(
    private val generation: Int,
    private val activity: FoodCameraActivity,
) : () -> Unit {
    override fun invoke() {
        // Ignore stale callbacks from an earlier cutout animation or a closing activity
        if (generation == activity.cutoutEnterGeneration && !activity.isFinishing && !activity.isDestroyed) {
            activity.binding.recognizingRing.visibility = View.VISIBLE
            activity.binding.recognizingRing.startScanning(true)
        }
    }
}
