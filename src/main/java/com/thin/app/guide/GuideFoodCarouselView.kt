/*
 * Cycles through four food drawables by cross-fading two stacked full-size ImageViews, one visible
 * and one transparent. A self-reposting Runnable calls switchFood. switchFood loads the next
 * drawable into the hidden view, fades the pair and swaps which view counts as current. The loop
 * runs only while the view is attached and its window is visible. stopCarousel removes the pending
 * runnable, cancels any fade and snaps the alphas back.
 */
package com.thin.app.guide

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.thin.app.R

class GuideFoodCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private companion object {
        const val FIRST_FOOD_STAY_MS = 1200L
        const val FOOD_SWITCH_INTERVAL_MS = 1800L
        const val FOOD_FADE_DURATION_MS = 650L
    }

    private val foodImages = intArrayOf(
        R.drawable.ic_guide_food1,
        R.drawable.ic_guide_food2,
        R.drawable.ic_guide_food3,
        R.drawable.ic_guide_food4,
    )

    private val primaryImage = createFoodImageView()
    private val secondaryImage = createFoodImageView()
    /**
     * Holds the latest fade so that a new switch or stopCarousel can cancel it.
     */
    private var foodAnimator: AnimatorSet? = null
    /**
     * Index of the drawable in the current view. It wraps modulo the image count.
     */
    private var foodIndex = 0
    /**
     * Chooses which of the two views is current. It flips after every switch.
     */
    private var showingPrimary = true

    private val foodSwitcher = object : Runnable {
        override fun run() {
            switchFood()
            // Reposting repeats the switch every 1800 ms after the first 1200 ms wait. With a 650
            // ms fade, each image is fully shown for about 1150 ms.
            postDelayed(this, FOOD_SWITCH_INTERVAL_MS)
        }
    }

    init {
        clipChildren = false
        clipToPadding = false
        primaryImage.setImageResource(foodImages.first())
        primaryImage.alpha = 1f
        secondaryImage.alpha = 0f
        addView(primaryImage)
        // The secondary view is added last, so it draws on top; the alpha values decide which
        // image is seen.
        addView(secondaryImage)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Checking window visibility keeps a view attached to a hidden window from starting the
        // loop.
        if (windowVisibility == VISIBLE) startCarousel()
    }

    override fun onDetachedFromWindow() {
        stopCarousel()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Visibility changes before attachment are ignored. onAttachedToWindow starts the loop
        // then.
        if (!isAttachedToWindow) return
        if (visibility == VISIBLE) startCarousel() else stopCarousel()
    }

    private fun createFoodImageView(): ImageView {
        return ImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            importantForAccessibility = ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    private fun startCarousel() {
        // Removing first keeps repeated start calls from queueing two loops.
        removeCallbacks(foodSwitcher)
        postDelayed(foodSwitcher, FIRST_FOOD_STAY_MS)
    }

    private fun stopCarousel() {
        removeCallbacks(foodSwitcher)
        foodAnimator?.cancel()
        foodAnimator = null
        // switchFood flips showingPrimary as soon as a fade starts. Stopping mid-fade therefore
        // shows the incoming image fully.
        currentFoodView().alpha = 1f
        nextFoodView().alpha = 0f
    }

    private fun switchFood() {
        val currentView = currentFoodView()
        val nextView = nextFoodView()
        // Example: index 3 wraps to 0.
        foodIndex = (foodIndex + 1) % foodImages.size
        nextView.setImageResource(foodImages[foodIndex])
        nextView.alpha = 0f

        // Cross-fade the visible image into the next one.
        foodAnimator?.cancel()
        // Both animators start from fixed values, so a fade cut off by cancel does not leave mixed
        // alphas.
        foodAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(currentView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(nextView, View.ALPHA, 0f, 1f),
            )
            duration = FOOD_FADE_DURATION_MS
            start()
        }
        showingPrimary = !showingPrimary
    }

    private fun currentFoodView(): ImageView = if (showingPrimary) primaryImage else secondaryImage

    private fun nextFoodView(): ImageView = if (showingPrimary) secondaryImage else primaryImage
}
