/*
 * Runs the recognizing animation for one effect generation. The food container starts enlarged,
 * faded and shifted, then settles into place. After that, the ring takes the result as its mask
 * and scans. When scanning ends, the result step is shown.
 */
package com.thin.app.guide

import android.graphics.Bitmap
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.isVisible

class RecognizingEffectPreDrawRunnable(
    private val view: View,
    private val effectGeneration: Int,
    private val activity: GuideActivity,
    private val foodContainer: FrameLayout,
    private val result: Bitmap
) : Runnable {
    override fun run() {
        // Every stage checks the generation and step again, so a superseded effect or a changed
        // step stops the chain.
        if (effectGeneration != activity.recognizingEffectGeneration || activity.guideStep != 2) return
        val foodCenterY = foodContainer.top + activity.binding.recognizingFoodImage.height / 2f
        val rootHeight = activity.binding.root.height.toFloat()
        val targetY = rootHeight * 0.56f
        // This moves the food image's center to 56% of the root height. For example, with root
        // height 2000, container top 400 and image height 300, the target is 1120, the center is
        // 550 and translationY is 570.
        val translationY = targetY - foodCenterY

        // The pivot sits at the image's center, so scaling grows around the image, not the whole
        // container.
        foodContainer.pivotX = foodContainer.width / 2f
        foodContainer.pivotY = activity.binding.recognizingFoodImage.height / 2f
        foodContainer.translationX = 0f
        foodContainer.translationY = translationY
        foodContainer.scaleX = 1.55f
        foodContainer.scaleY = 1.55f
        foodContainer.alpha = 0.55f
        // The start state is applied first, and the animation begins on the next frame, so it
        // animates from that state back to identity over 700 ms.
        foodContainer.postOnAnimation {
            if (effectGeneration != activity.recognizingEffectGeneration || activity.guideStep != 2) return@postOnAnimation
            foodContainer.animate()
                .translationX(0f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(700L)
                .setInterpolator(DecelerateInterpolator(1.6f))
                .withEndAction {
                    if (effectGeneration != activity.recognizingEffectGeneration || activity.guideStep != 2) return@withEndAction
                    // The ring shows and starts scanning only after the mask bitmap has been
                    // applied.
                    activity.binding.recognizingRing.setMaskBitmap(result) {
                        if (activity.isFinishing || activity.isDestroyed || activity.guideStep != 2) return@setMaskBitmap
                        activity.binding.recognizingRing.isVisible = true
                        activity.binding.recognizingRing.startScanning {
                            // The result step appears only if recognition is still active when
                            // scanning ends.
                            if (activity.isFinishing || activity.isDestroyed || !activity.isRecognizing || activity.guideStep != 2) return@startScanning
                            activity.showResultStep(result)
                        }
                    }
                }
                .start()
        }
    }
}
