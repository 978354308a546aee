/*
 * Applies each camera view model outcome to the activity. A success hands its state to the inline
 * result. VIP-required halts processing and shows the VIP actions. A failure returns to the camera
 * or closes the activity.
 */
package com.thin.app.camera

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class OutcomeCollector(
    private val activity: FoodCameraActivity,
) : FlowCollector<FoodCameraViewModel.Outcome> {
    override suspend fun emit(value: FoodCameraViewModel.Outcome) {
        when (value) {
            is FoodCameraViewModel.Outcome.Success -> {
                activity.binding.recognizingRing.stopScanning()
                activity.pendingInlineResultState = value.state
                activity.tryShowInlineResult()
            }
            FoodCameraViewModel.Outcome.VipRequired -> {
                activity.processing = false
                // Bumping the generation makes any pending CutoutEnterAction built with the old
                // value skip restarting the ring.
                activity.cutoutEnterGeneration += 1
                activity.pendingInlineResultState = null
                activity.binding.recognizingFoodContainer.animate().cancel()
                activity.binding.recognizingRing.stopScanning()
                activity.binding.recognizingRing.visibility = View.INVISIBLE
                activity.binding.recognizingTip.visibility = View.GONE
                activity.binding.vipActions.root.visibility = View.VISIBLE
            }
            is FoodCameraViewModel.Outcome.Failure -> {
                activity.processing = false
                // With no image path extra, the live camera is restored for another capture; with
                // one, the activity simply finishes.
                if (activity.intent.getStringExtra("extra_image_path").isNullOrBlank()) {
                    activity.restoreCameraInterface()
                    activity.setCaptureEnabled(true)
                } else {
                    activity.finish()
                }
            }
        }
    }
}
