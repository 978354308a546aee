/*
 * Starts the scanning ring and then tries to show the result, but does nothing once the activity
 * is finishing, destroyed, showing a result or awaiting VIP.
 */
package com.thin.app.camera

import android.view.View

internal class RecognizingEffectStarter(
    private val activity: FoodRecognizeActivity,
) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing ||
            activity.isDestroyed ||
            activity.showingResult ||
            activity.awaitingVip
        ) {
            return
        }
        activity.binding.recognizingRing.visibility = View.VISIBLE
        activity.binding.recognizingRing.startScanning(true)
        activity.tryShowResult()
    }
}
