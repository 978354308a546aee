/*
 * Runs an onboarding flow inside one activity by switching which step container on a single view
 * binding is visible, rather than by moving between screens. Each show method hides every other
 * step container, shows its own, records the step number in guideStep, and sets the continue
 * button. The chosen sex, birth year and height are kept in fields and written into labels, and
 * the sex choice alone decides whether continue is enabled. A food sticker bitmap is decoded and
 * prepared once off the main thread and cached as a Deferred. The recognizing effect uses a
 * generation counter so that only the newest scheduled pre-draw callback reveals its container.
 */
package com.thin.app.guide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.camera.FoodImageHelper
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import java.util.Calendar
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    /** Guide step that should currently be displayed. */
    private var guideStep = 0

    /**
     * 0 means no choice, which keeps continue disabled on the sex step; selectSex maps 1 to the
     * girl option and 2 to the man option.
     */
    private var selectedSex = 0
    /**
     * Default birth year used by updateAgeText until changed, so the year step can enable continue
     * at once.
     */
    private var selectedBirthYear = 2001
    /**
     * Default value formatted into guide_step_height_value by updateHeightText.
     */
    private var selectedHeight = 165

    /**
     * Null until prepareRecognizedFood first runs; after that it holds the shared task, and
     * nothing shown here clears it.
     */
    private var recognizedFoodDeferred: Deferred<Bitmap>? = null

    /** Bumped on every recognizing effect so stale pre-draw callbacks can bail out. */
    private var recognizingEffectGeneration = 0

    /**
     * Sets up the recognizing screen before any bitmap exists: the food container is laid out but
     * transparent, the food image and ring are hidden, and the ring's scanning is stopped.
     */
    private fun showRecognizingShell() {
        binding.paiYiPaiVideo.pause()
        binding.videoGuideContainer.visibility = View.VISIBLE
        binding.resultGuideContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.videoPromptImage.visibility = View.GONE
        binding.shutterButton.visibility = View.GONE
        binding.continueButton.visibility = View.GONE

        binding.recognizingFoodContainer.visibility = View.VISIBLE
        binding.recognizingFoodContainer.alpha = 0f
        binding.recognizingFoodImage.visibility = View.INVISIBLE
        // The running animation is cancelled before the translation and scale resets, so it cannot
        // keep writing its own values over them.
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingFoodContainer.translationX = 0f
        binding.recognizingFoodContainer.translationY = 0f
        binding.recognizingFoodContainer.scaleX = 1f
        binding.recognizingFoodContainer.scaleY = 1f
        binding.recognizingRing.alpha = 1f
        binding.recognizingTip.alpha = 1f
        // The ring and tip start fully opaque, while the top background and blur image start
        // transparent.
        binding.recognizingTopBg.alpha = 0f
        binding.recognizingBlurImage.alpha = 0f
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.recognizingRing.stopScanning()
        binding.recognizingContainer.visibility = View.VISIBLE
    }

    /**
     * Puts the result bitmap into the food image and keeps the container transparent until the
     * next pre-draw pass, so it only appears once it has been measured with the new image.
     */
    private fun showRecognizingEffect(result: Bitmap) {
        // Each call takes a new number; if it is called twice before a frame, the first callback
        // holds 1 while the field is 2, so only the second reveals the container.
        val generation = ++recognizingEffectGeneration
        binding.paiYiPaiVideo.pause()
        binding.videoGuideContainer.visibility = View.VISIBLE
        binding.resultGuideContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE

        // Both animations are cancelled first so that the alpha, scale and translation resets
        // below are not overwritten mid-animation.
        binding.recognizingFoodImage.animate().cancel()
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingFoodContainer.alpha = 0f
        binding.recognizingFoodImage.visibility = View.VISIBLE
        binding.recognizingFoodImage.setImageBitmap(result)
        binding.recognizingFoodImage.alpha = 1f
        binding.recognizingFoodImage.scaleX = 1f
        binding.recognizingFoodImage.scaleY = 1f
        binding.recognizingFoodImage.translationY = 0f
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.videoPromptImage.visibility = View.GONE
        binding.shutterButton.visibility = View.GONE
        binding.continueButton.visibility = View.GONE
        binding.recognizingContainer.visibility = View.VISIBLE

        val recognizingFoodContainer = binding.recognizingFoodContainer
        // doOnPreDraw runs its block once, on the next pre-draw of this view, and then removes
        // itself.
        recognizingFoodContainer.doOnPreDraw {
            // A newer effect has started since this one was scheduled.
            if (generation != recognizingEffectGeneration) return@doOnPreDraw
            recognizingFoodContainer.alpha = 1f
        }
    }

    /**
     * Step 4. Unlike the result step, this also hides the title and food containers and the
     * recognizing screen. Continue is enabled only once a sex is chosen.
     */
    private fun showSexStep() {
        guideStep = 4
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()

        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.setText(R.string.guide_continue)

        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
        updateSexContinueState()
    }

    /**
     * Returns to step 3. It hides the form step containers and shows the result step, but leaves
     * the title, food and video containers as they are. Continue is forced on because this step
     * does not depend on any selection.
     */
    private fun showResultFromSexStep() {
        guideStep = 3
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
    }

    /**
     * Any value other than 1 or 2 is still stored but clears both options. The continue state is
     * recomputed after every call.
     */
    private fun selectSex(sex: Int) {
        selectedSex = sex
        updateSexOption(binding.girlOption, binding.girlOptionSelected, sex == 1)
        updateSexOption(binding.manOption, binding.manOptionSelected, sex == 2)
        updateSexContinueState()
    }

    private fun updateSexOption(
        container: FrameLayout,
        selectedIcon: ImageView,
        selected: Boolean,
    ) {
        // The container's selected state and the check icon's visibility always change together.
        container.isSelected = selected
        selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }

    private fun updateSexContinueState() {
        binding.continueButton.isEnabled = selectedSex != 0
    }

    /**
     * Step 5. Continue is always enabled because a default birth year exists. The age label is
     * refreshed on entry.
     */
    private fun showYearStep() {
        guideStep = 5
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()

        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        updateAgeText()
    }

    private fun updateAgeText() {
        // The age is the current calendar year minus the birth year. A birth year after the
        // current year would give a negative number, so it is clamped to 0.
        val age = (Calendar.getInstance().get(Calendar.YEAR) - selectedBirthYear).coerceAtLeast(0)
        binding.ageText.text = getString(R.string.guide_step_year_age, age)
    }

    /**
     * Step 6, with the same hiding pattern as the year step. The height label is refreshed on
     * entry from selectedHeight.
     */
    private fun showHeightStep() {
        guideStep = 6
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()

        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        updateHeightText()
    }

    private fun updateHeightText() {
        binding.heightValueText.text = getString(R.string.guide_step_height_value, selectedHeight)
    }

    /**
     * The first call starts decoding and preparing the bitmap on the Default dispatcher within
     * lifecycleScope, so the work is cancelled when the activity is destroyed. Later calls get the
     * same Deferred back, even a failed or cancelled one, so the work runs at most once. Callers
     * get the bitmap through await.
     */
    private fun prepareRecognizedFood(): Deferred<Bitmap> {
        val cached = recognizedFoodDeferred
        if (cached != null) return cached
        // async starts the work at once, and also stores the Deferred before returning, so a
        // second call made before it finishes still gets the same task.
        return lifecycleScope.async(Dispatchers.Default) {
            val source =
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_guide_cutout_source,
                )
            // If decodeResource returns null, the non-null assertion throws, and the Deferred
            // holds that exception until await.
            FoodImageHelper.prepareFoodStickerForDisplay(source!!)
        }.also { recognizedFoodDeferred = it }
    }
}
