package com.thin.app.guide

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives a multi-step guide screen: a looping video with a shutter, a recognizing phase that
 * freezes the current video frame, an animated hand-off of the food image into the result card,
 * and a progress checklist while a recipe is generated.
 */
class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    /**
     * Current step; callbacks compare it (2 while recognizing, 3 on the result) so a late
     * animation or coroutine from an earlier step does nothing.
     */
    private var guideStep = 0
    /**
     * Blocks a second shutter tap from starting another recognition; set in
     * recognizeFoodAndShowResult and cleared when showResultStep accepts the result.
     */
    private var isRecognizing = false
    /**
     * Counter bumped whenever a new freeze starts or the video step is shown again; async frame
     * work captures its value and drops its result if the counter has moved on.
     */
    private var guideFreezeGeneration = 0
    /**
     * Set once frame decoding finishes, even when it produced no bitmap, so
     * tryStartGuideRecognizingEffect can tell "done with nothing" from "still decoding".
     */
    private var guideFrozenFrameReady = false
    /**
     * Frozen frame waiting to be handed to the recognizing effect; taken and cleared in
     * tryStartGuideRecognizingEffect so it is consumed once.
     */
    private var pendingGuideRecognitionBitmap: Bitmap? = null
    /**
     * Reset to false when custom recipe generation fails, so another submission can begin.
     */
    private var submittingPlan = false
    /**
     * Kept so a running progress animation can be cancelled before a new one starts or when
     * generation fails.
     */
    private var recipeGeneratingAnimator: ValueAnimator? = null
    private var recipeGeneratingStartedAt = 0L

    /**
     * Sets the step to 18 and runs a 4 second linear count from 5 to 90 into the checklist; the
     * animation alone stops at 90, so the all-done state appears only if
     * renderRecipeGeneratingProgress is called with 100.
     */
    private fun showRecipeGeneratingStep() {
        guideStep = 18
        hideLoading()
        binding.continueButton.visibility = View.GONE
        binding.visibleOnlyMeTip.visibility = View.GONE
        binding.recipeGeneratingContainer.visibility = View.VISIBLE
        recipeGeneratingStartedAt = SystemClock.elapsedRealtime()
        // Cancels any earlier run so two animators never write progress at the same time.
        recipeGeneratingAnimator?.cancel()
        recipeGeneratingAnimator = ValueAnimator.ofInt(5, 90).apply {
            duration = 4_000L
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                renderRecipeGeneratingProgress(animator.animatedValue as Int)
            }
        }.also { it.start() }
    }

    /**
     * Maps a percentage onto five checklist rows of 20 points each: rows before the active one
     * show a tick, the active row shows a loader. Example: 47 gives activeIndex 2, so rows 0 and 1
     * are ticked, row 2 loads, rows 3 and 4 stay hidden; at 100 every row is ticked and no loader
     * shows.
     */
    private fun renderRecipeGeneratingProgress(progress: Int) {
        val safeProgress = progress.coerceIn(0, 100)
        // 100 / 20 would be 5, past the last row, so the index is capped at 4; 90 also lands on
        // row 4.
        val activeIndex = (safeProgress / 20).coerceAtMost(4)
        // tickIds and loadingIds are paired by index, so both arrays must keep the same row order.
        val tickIds = intArrayOf(
            R.id.recipeGeneratingCalorieDone,
            R.id.recipeGeneratingAllergenDone,
            R.id.recipeGeneratingPreferenceDone,
            R.id.recipeGeneratingDistributionDone,
            R.id.recipeGeneratingRecipeDone
        )
        val loadingIds = intArrayOf(
            R.id.recipeGeneratingCalorieLoading,
            R.id.recipeGeneratingAllergenLoading,
            R.id.recipeGeneratingPreferenceLoading,
            R.id.recipeGeneratingDistributionLoading,
            R.id.recipeGeneratingRecipeLoading
        )
        tickIds.forEachIndexed { index, id ->
            binding.root.findViewById<View>(id).visibility = if (safeProgress == 100 || index < activeIndex) View.VISIBLE else View.GONE
        }
        loadingIds.forEachIndexed { index, id ->
            binding.root.findViewById<View>(id).visibility = if (safeProgress < 100 && index == activeIndex) View.VISIBLE else View.GONE
        }
        binding.recipeGeneratingProgress.progress = safeProgress
        binding.recipeGeneratingProgressText.text = getString(R.string.guide_recipe_generating_progress, safeProgress)
    }

    /**
     * Undoes the generating step, re-enables both submit buttons so the user can retry, returns to
     * the meal-scenario step and shows the error message.
     */
    private fun restoreAfterCustomRecipeGenerationFailure(message: String) {
        hideLoading()
        recipeGeneratingAnimator?.cancel()
        binding.recipeGeneratingContainer.visibility = View.GONE
        submittingPlan = false
        binding.continueButton.isEnabled = true
        binding.exclusiveGuidePayButton.isEnabled = true
        showMealScenarioStep()
        toast(message)
    }

    /**
     * Bumping the freeze generation makes any frame decode still in flight discard its result; the
     * pending frame is dropped and every other step container is hidden before the video restarts.
     */
    private fun showVideoStep() {
        guideStep = 1
        guideFreezeGeneration++
        guideFrozenFrameReady = false
        pendingGuideRecognitionBitmap = null
        stopFoodAnimation()
        
        // UI transition
        binding.recognizingContainer.visibility = View.GONE
        binding.recognizingRing.stopScanning()
        binding.guideResultBackdrop.animate().cancel()
        binding.guideResultBackdrop.visibility = View.GONE
        binding.frozenVideoFrame.visibility = View.GONE
        // Clears the image request on the frozen-frame view so an old frame cannot reappear over
        // the restarted video.
        Glide.with(this).clear(binding.frozenVideoFrame)
        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.mealScenarioGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.visibleOnlyMeTip.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.VISIBLE
        binding.videoPromptImage.visibility = View.VISIBLE
        binding.shutterButton.visibility = View.VISIBLE
        binding.shutterButton.isEnabled = true
        binding.continueButton.visibility = View.GONE
        // Left enabled while hidden; prepareGuideResultReveal disables it again when a result is
        // shown.
        binding.continueButton.isEnabled = true
        binding.paiYiPaiVideo.start()
    }

    /**
     * Ignored unless a recognition is running on step 2, so duplicate or late results cannot
     * redraw the screen; a null bitmap leaves the result image empty.
     */
    internal fun showResultStep(bitmap: Bitmap?) {
        // Only show result if we are in recognizing state (step 2)
        if (!isRecognizing || guideStep != 2) return
        
        guideStep = 3 // Set to Result step
        isRecognizing = false
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.recognizingRing.animate().cancel()
        binding.recognizingTip.animate().cancel()
        binding.recognizingTopBg.animate().cancel()
        binding.recognizingBlurImage.animate().cancel()
        binding.recognizingRing.animate()
            .alpha(0f)
            .setDuration(180)
            .start()
        // The ring fades in 180 ms and the top background in 220 ms while the backdrop fades in
        // over 360 ms, so the overlay is gone before the backdrop is fully opaque.
        binding.recognizingTopBg.animate()
            .alpha(0f)
            .setDuration(220)
            .start()

        binding.guideResultBackdrop.animate().cancel()
        binding.guideResultBackdrop.alpha = 0f
        binding.guideResultBackdrop.visibility = View.VISIBLE
        binding.guideResultBackdrop.animate()
            .alpha(1f)
            .setDuration(360)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .start()
        
        // Update Result UI
        binding.resultFoodImage.setImageBitmap(bitmap)
        binding.resultFoodImage.alpha = 1f
        binding.resultCalorieView.alpha = 0f
        
        // UI transition
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.mealScenarioGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        prepareGuideResultReveal()
        binding.resultGuideContainer.visibility = View.VISIBLE
        // Keeps the recognizing overlay, which holds the moving food image, drawn above the result
        // card during the hand-off.
        binding.recognizingContainer.bringToFront()

        // Posted so the result image has been laid out and has a real size and screen position
        // before playRecognizingFoodToResult measures it.
        binding.resultFoodImage.post {
            playRecognizingFoodToResult()
        }
    }

    /**
     * Moves the recognizing food image onto the result image by translating centre to centre and
     * scaling by the width ratio. Example: a 200 px image centred at (540, 900) flying to a 300 px
     * image centred at (540, 600) gives deltaX 0, deltaY -300 and scale 1.5.
     */
    private fun playRecognizingFoodToResult() {
        val recognizingLocation = IntArray(2)
        val resultLocation = IntArray(2)
        binding.recognizingFoodImage.getLocationOnScreen(recognizingLocation)
        binding.resultFoodImage.getLocationOnScreen(resultLocation)

        // Clamped to at least 1 so an unmeasured view cannot cause a division by zero in the
        // scale.
        val startWidth = binding.recognizingFoodImage.width.toFloat().coerceAtLeast(1f)
        val targetWidth = binding.resultFoodImage.width.toFloat()
        val deltaX = (resultLocation[0] + binding.resultFoodImage.width / 2f) -
            (recognizingLocation[0] + binding.recognizingFoodImage.width / 2f)
        val deltaY = (resultLocation[1] + binding.resultFoodImage.height / 2f) -
            (recognizingLocation[1] + binding.recognizingFoodImage.height / 2f)
        val scale = targetWidth / startWidth

        binding.recognizingFoodContainer.animate()
            .translationX(deltaX)
            .translationY(deltaY)
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(420)
            .setInterpolator(DecelerateInterpolator(1.6f))
            .withEndAction {
                // The user may leave the step or the activity during the 420 ms move, so the
                // hand-off only completes if the result is still showing.
                if (guideStep != 3 || isFinishing || isDestroyed) return@withEndAction
                binding.resultFoodImage.alpha = 1f
                binding.recognizingFoodContainer.visibility = View.INVISIBLE
                binding.videoGuideContainer.visibility = View.GONE
                // The continue button stays disabled until the food image has landed.
                binding.continueButton.isEnabled = true
                playResultCalorieAnimation()
                finishGuideRecognizingOverlay()
            }
            .start()
        // Started alongside the move, but its delays of 720 ms and more make the details appear
        // after the 420 ms flight has ended.
        revealGuideResultDetails()
    }

    /**
     * Fades the tip 460 ms after the hand-off ends, then hides the whole recognizing container if
     * the result is still the current step.
     */
    private fun finishGuideRecognizingOverlay() {
        binding.recognizingTip.animate()
            .alpha(0f)
            .setStartDelay(460)
            .setDuration(180)
            .withEndAction {
                if (guideStep != 3 || isFinishing || isDestroyed) return@withEndAction
                binding.recognizingContainer.visibility = View.GONE
            }
            .start()
    }

    /**
     * List order sets the stagger order used by revealGuideResultDetails.
     */
    private fun guideResultDetailViews(): List<View> = listOf(
        binding.resultFoodName,
        binding.nutritionContainer,
        binding.adviceCard,
        binding.continueButton,
        binding.visibleOnlyMeTip
    )

    /**
     * Makes the result card visible but hides its details 12 dp below their place (36 px at
     * density 3), ready for the staggered reveal.
     */
    private fun prepareGuideResultReveal() {
        val shift = 12f * resources.displayMetrics.density
        binding.resultGuideContainer.animate().cancel()
        binding.resultGuideContainer.alpha = 1f
        binding.resultGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = false
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        guideResultDetailViews().forEach { view ->
            view.animate().cancel()
            view.alpha = 0f
            view.translationY = shift
        }
    }

    /**
     * Each detail fades up into place over 280 ms, 48 ms after the one before: index 0 starts at
     * 720 ms and index 4 at 912 ms.
     */
    private fun revealGuideResultDetails() {
        guideResultDetailViews().forEachIndexed { index, view ->
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(720L + index * 48L)
                .setDuration(280)
                .setInterpolator(DecelerateInterpolator(1.4f))
                .start()
        }
    }

    /**
     * The calorie badge starts transparent at 116 % size and settles to full size with a slight
     * overshoot; the 2 dp elevation keeps it above its siblings.
     */
    private fun playResultCalorieAnimation() {
        binding.resultCalorieView.animate().cancel()
        binding.resultCalorieView.bringToFront()
        binding.resultCalorieView.alpha = 0f
        binding.resultCalorieView.scaleX = 1.16f
        binding.resultCalorieView.scaleY = 1.16f
        binding.resultCalorieView.translationY = 0f
        binding.resultCalorieView.translationZ = 2f * resources.displayMetrics.density
        binding.resultCalorieView.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(120)
            .setDuration(620)
            .setInterpolator(OvershootInterpolator(0.45f))
            .start()
    }

    /**
     * Starts a recognition unless one is already running: it opens a new freeze generation, reads
     * the video position (negative values become 0) and runs frame freezing and recognition side
     * by side.
     */
    private fun recognizeFoodAndShowResult() {
        if (isRecognizing) return
        isRecognizing = true
        guideStep = 2 // Set to Recognizing step
        binding.shutterButton.isEnabled = false
        val freezeGeneration = ++guideFreezeGeneration
        val videoPositionMs = binding.paiYiPaiVideo.currentPosition.coerceAtLeast(0)
        guideFrozenFrameReady = false
        pendingGuideRecognitionBitmap = null
        showRecognizingShell()
        freezeGuideVideoFrame(videoPositionMs, freezeGeneration)

        // Posting delays the recognition until a later main-thread pass, after the shell's view
        // changes have been queued.
        binding.root.post {
            lifecycleScope.launch {
                runRecognitionAndShowResult(freezeGeneration)
            }
        }
    }

    /**
     * Pauses the video and decodes the frame at the paused position off the main thread; a
     * position in milliseconds is scaled by 1000 to microseconds, so 1500 ms becomes 1,500,000 µs.
     */
    private fun freezeGuideVideoFrame(videoPositionMs: Int, freezeGeneration: Int) {
        binding.paiYiPaiVideo.pause()
        val videoPositionUs = videoPositionMs * 1000L
        lifecycleScope.launch {
            val startedAt = SystemClock.elapsedRealtime()
            val sourceBitmap = withContext(Dispatchers.Default) {
                VideoRecorderActivity.decodeFrameNearPositionUs(this@GuideActivity, videoPositionUs)
            }
            // Every suspension point is followed by a generation check, so a restarted video step
            // discards this work.
            if (freezeGeneration != guideFreezeGeneration) return@launch
            // With no frame the ready flag is still set, so later checks do not wait on a decode
            // that has ended; tryStartGuideRecognizingEffect then finds no bitmap and returns.
            if (sourceBitmap == null) {
                guideFrozenFrameReady = true
                tryStartGuideRecognizingEffect(freezeGeneration)
                return@launch
            }

            val frozenBitmap = withContext(Dispatchers.Default) {
                prepareFrozenVideoFrameBitmap(sourceBitmap)
            }
            if (freezeGeneration != guideFreezeGeneration) return@launch
            if (frozenBitmap == null) {
                guideFrozenFrameReady = true
                tryStartGuideRecognizingEffect(freezeGeneration)
                return@launch
            }

            pendingGuideRecognitionBitmap = frozenBitmap
            guideFrozenFrameReady = true
            tryStartGuideRecognizingEffect(freezeGeneration)

            binding.frozenVideoFrame.setImageBitmap(frozenBitmap)
            binding.frozenVideoFrame.visibility = View.VISIBLE
            // Keeps the live video visible for at least 220 ms after the freeze began; if decoding
            // took 80 ms, the coroutine waits another 140 ms before hiding it.
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            if (elapsed < 220L) {
                delay(220L - elapsed)
            }
            if (freezeGeneration != guideFreezeGeneration) return@launch

            // The video is hidden only after the frozen frame is on screen, and INVISIBLE keeps
            // its layout space so nothing shifts.
            binding.paiYiPaiVideo.visibility = View.INVISIBLE
            binding.videoPromptImage.visibility = View.GONE
        }
    }

    /**
     * Starts the recognizing effect only when the generation still matches, decoding has finished
     * and a frame is waiting; taking the frame clears it, so the effect runs at most once per
     * frame.
     */
    internal fun tryStartGuideRecognizingEffect(freezeGeneration: Int) {
        if (freezeGeneration != guideFreezeGeneration || !guideFrozenFrameReady) return
        val frozenBitmap = pendingGuideRecognitionBitmap ?: return
        pendingGuideRecognitionBitmap = null
        showRecognizingEffect(frozenBitmap)
    }

}
