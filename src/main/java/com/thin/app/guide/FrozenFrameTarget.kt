/*
 * Receives the blurred frozen frame from Glide and shows it over the video. Once shown, or once
 * the load fails, it marks the frame ready and tries to start the recognizing effect. Every
 * callback first drops results from an older freeze generation or from any step other than 2.
 */
package com.thin.app.guide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class FrozenFrameTarget(
    private val freezeGeneration: Int,
    private val activity: GuideActivity
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (freezeGeneration != activity.guideFreezeGeneration || activity.guideStep != 2) return
        if (activity.isFinishing || activity.isDestroyed) return

        activity.binding.frozenVideoFrame.setImageBitmap(resource)
        activity.binding.frozenVideoFrame.visibility = View.VISIBLE
        // The 180 ms delay gives the frame time to appear before the effect starts. The generation
        // and step are checked again because either may change while it waits.
        activity.binding.frozenVideoFrame.postDelayed({
            if (freezeGeneration != activity.guideFreezeGeneration || activity.guideStep != 2) return@postDelayed
            activity.guideFrozenFrameReady = true
            activity.tryStartGuideRecognizingEffect(freezeGeneration)
        }, 180L)
    }

    /**
     * A failed load still marks the frame ready, so the effect is not blocked. It just runs
     * without the blurred frame.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (freezeGeneration != activity.guideFreezeGeneration || activity.guideStep != 2) return
        activity.guideFrozenFrameReady = true
        activity.tryStartGuideRecognizingEffect(freezeGeneration)
    }

    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
