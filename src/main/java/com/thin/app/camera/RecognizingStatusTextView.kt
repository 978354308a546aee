/*
 * A text view that cycles through three recognizing-status labels while it is visible, fading each
 * one out and the next one in. Visibility changes and window detachment start and stop the cycle.
 * The running flag is checked at every step, so stopping it leaves nothing pending.
 */
package com.thin.app.camera

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.thin.app.R

class RecognizingStatusTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val labels =
        intArrayOf(
            R.string.food_recognizing_status_food,
            R.string.food_recognizing_status_calorie,
            R.string.food_recognizing_status_nutrition,
        )

    private var labelIndex = 0
    private var running = false
    /**
     * One pass fades out, swaps the label, fades back in and then schedules the next pass. Each
     * label therefore repeats every 160 + 160 + 900 = 1220 ms.
     */
    private val showNext = Runnable {
        if (!running || !isShown) {
            return@Runnable
        }
        animate().cancel()
        animate()
            .alpha(0f)
            .setDuration(FADE_DURATION_MS)
            .withEndAction {
                // Checked again because the carousel may have stopped, or the view been hidden,
                // during the fade-out.
                if (!running || !isShown) {
                    return@withEndAction
                }
                // Wraps after the last label, so index 2 becomes (2 + 1) % 3 = 0.
                labelIndex = (labelIndex + 1) % labels.size
                setText(labels[labelIndex])
                animate()
                    .alpha(1f)
                    .setDuration(FADE_DURATION_MS)
                    .withEndAction {
                        if (running && isShown) {
                            scheduleNext()
                        }
                    }
                    .start()
            }
            .start()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            startCarousel()
        } else {
            stopCarousel()
        }
    }

    override fun onDetachedFromWindow() {
        stopCarousel()
        super.onDetachedFromWindow()
    }

    private fun startCarousel() {
        // Stops a repeated visible callback from resetting the label mid-cycle.
        if (running) {
            return
        }
        running = true
        labelIndex = 0
        alpha = 1f
        setText(labels[labelIndex])
        scheduleNext()
    }

    private fun scheduleNext() {
        // Removing first keeps at most one pending post.
        removeCallbacks(showNext)
        postDelayed(showNext, DISPLAY_DURATION_MS)
    }

    private fun stopCarousel() {
        running = false
        removeCallbacks(showNext)
        animate().cancel()
        // Resets opacity so the view is fully visible if it is stopped mid-fade.
        alpha = 1f
    }

    companion object {
        private const val DISPLAY_DURATION_MS = 900L
        private const val FADE_DURATION_MS = 160L
    }
}
