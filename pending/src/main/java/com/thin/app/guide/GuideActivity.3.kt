/*
 * Runs a multi-step onboarding and plan-setup flow inside one activity, with guideStep recording
 * which screen is showing. The companion intents pick the entry: a plain guide, a plan entry, or a
 * plan entry that restarts the custom recipe. On a plan entry, a saved PlanProfile is copied from
 * PlanStore into the selected* fields and their pickers, and the flow opens on either the saved
 * plan or the first question. From there the back handler walks backward one step at a time.
 * planDirty marks answers changed since loading, which decides whether the saved start time is
 * kept and whether Continue submits or reopens the questions.
 */
package com.thin.app.guide

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.thin.app.ChannelManager
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanStore
import java.util.UUID
import kotlinx.coroutines.launch

class GuideActivity : BaseActivity<ActivityGuideBinding>() {
    companion object {
        private const val EXTRA_PLAN_ENTRY = "extra_plan_entry"
        private const val EXTRA_RESTART_CUSTOM_RECIPE = "extra_restart_custom_recipe"

        fun intent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
        }

        fun planIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
        }

        /**
         * Sets both flags, because the routing checks isPlanEntry before it looks at the restart
         * flag.
         */
        fun customRecipeIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
                .putExtra(EXTRA_RESTART_CUSTOM_RECIPE, true)
        }
    }

    /**
     * Read by onResume for steps 0 to 2 and by the back handler for steps 4 to 18, so renumbering
     * a step means updating both.
     */
    internal var guideStep = 0
    private var selectedSex = 0
    private var selectedBirthYear = 2001
    private var selectedHeight = 165
    private var selectedWeight = 54f
    private var selectedTargetWeight = 54f
    private var targetWeightInitialized = false
    private var selectedWeeks = 2
    private var selectedGoal = 1
    private var selectedActivityLevel = 1
    private var planAnimator: ValueAnimator? = null
    /**
     * Becomes true once the custom recipe review is reached, and is reset to false whenever the
     * stored plan is shown again.
     */
    private var planDirty = false
    /**
     * Guards continueInitialGuide so repeated taps during the network refresh do not launch a
     * second check.
     */
    private var checkingGuideProfile = false
    /**
     * Passed to tryStartGuideRecognizingEffect when resuming, so the effect is tied to the current
     * frozen frame.
     */
    internal var guideFreezeGeneration = 0
    internal var guideFrozenFrameReady = false
    internal var pendingGuideRecognitionBitmap: Bitmap? = null
    internal var recognizingResultBitmap: Bitmap? = null
    private var nutritionSelections = GuideNutritionSelections()
    /**
     * Stays empty until the first review, then is reused so repeated reviews keep the same ID.
     */
    private var customRecipeRequestId = ""

    /**
     * The base margins are captured once, before the listener, so each inset pass adds to the
     * original value rather than stacking. For example, a 24px margin with a 48px navigation bar
     * becomes 72px on every pass, never 120px.
     */
    private fun applyBottomSafeArea() {
        val continueBottom = binding.continueButton.bottomMargin()
        val videoTipBottom = binding.visibleOnlyMeTip.bottomMargin()
        val promptBottom = binding.videoPromptImage.bottomMargin()
        val shutterBottom = binding.shutterButton.bottomMargin()
        val detectTipBottom = binding.recognizingTip.bottomMargin()
        val resultGuideBottom = binding.resultGuideContainer.paddingBottom
        val planProgressBottom = binding.planProgressText.bottomMargin()
        val paymentBottom = binding.exclusiveGuidePaymentSection.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.continueButton.updateBottomMargin(continueBottom + systemInsets.bottom)
            binding.visibleOnlyMeTip.updateBottomMargin(videoTipBottom + systemInsets.bottom)
            binding.videoPromptImage.updateBottomMargin(promptBottom + systemInsets.bottom)
            binding.shutterButton.updateBottomMargin(shutterBottom + systemInsets.bottom)
            binding.recognizingTip.updateBottomMargin(detectTipBottom + systemInsets.bottom)
            binding.resultGuideContainer.setPadding(
                binding.resultGuideContainer.paddingLeft,
                binding.resultGuideContainer.paddingTop,
                binding.resultGuideContainer.paddingRight,
                resultGuideBottom + systemInsets.bottom
            )
            binding.planProgressText.updateBottomMargin(planProgressBottom + systemInsets.bottom)
            binding.exclusiveGuidePaymentSection.setPadding(
                binding.exclusiveGuidePaymentSection.paddingLeft,
                binding.exclusiveGuidePaymentSection.paddingTop,
                binding.exclusiveGuidePaymentSection.paddingRight,
                paymentBottom + systemInsets.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
        // Forces an initial inset pass so the margins are correct before any system inset change.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun onResume() {
        super.onResume()
        when (guideStep) {
            0 -> startFoodAnimation()
            1 -> binding.paiYiPaiVideo.start()
            2 -> {
                // Nothing restarts until a frozen frame exists. A pending bitmap reruns
                // recognition for the current generation, and otherwise an already recognized
                // bitmap just replays its effect.
                if (guideFrozenFrameReady) {
                    pendingGuideRecognitionBitmap?.let { _ ->
                        tryStartGuideRecognizingEffect(guideFreezeGeneration)
                    } ?: recognizingResultBitmap?.let { bitmap ->
                        showRecognizingEffect(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Animation and scanning stop before super.onPause so nothing runs while the activity is
     * paused.
     */
    override fun onPause() {
        stopFoodAnimation()
        binding.recognizingRing.stopScanning()
        super.onPause()
    }

    private fun setupVideo() {
        val videoUri = Uri.parse("android.resource://${packageName}/${R.raw.ic_guide_paiyipai}")
        binding.paiYiPaiVideo.setVideoURI(videoUri)
        binding.paiYiPaiVideo.setOnPreparedListener { mediaPlayer ->
            binding.paiYiPaiVideo.setVideoSize(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
            // Preparation finishes asynchronously, so playback starts only if the user is still on
            // step 1 by then; otherwise onResume starts it later.
            mediaPlayer.isLooping = true
            if (guideStep == 1) {
                binding.paiYiPaiVideo.start()
            }
        }
    }

    private fun setupPlanBackHandler() {
        // Outside a plan entry no callback is registered, and back keeps its default behaviour.
        if(!isPlanEntry){
            return
        }
        // Passing this as the owner ties the callback to the activity lifecycle.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back returns to the step before the current one
                when (guideStep) {
                    4 -> onSexBack()
                    5 -> showSexStep()
                    6 -> showYearStep()
                    7 -> showHeightStep()
                    8 -> showWeightStep()
                    9 -> showMealCountStep()
                    10 -> showGoalStep()
                    11 -> showActivityStep()
                    12 -> showTargetWeightStep()
                    13 -> showDurationStep()
                    14 -> showDietPreferenceStep()
                    15 -> showAllergenStep()
                    16 -> {
                        // The progress animation is cancelled before leaving step 16, so it cannot
                        // keep running on the previous screen.
                        planAnimator?.cancel()
                        showMealScenarioStep()
                    }
                    17 -> onExclusiveBack()
                    18 -> finish()
                    else -> finish()
                }
            }
        })
    }
    private fun openPlanEntryIfNeeded() {
        if (!isPlanEntry) {
            return
        }
        // The saved answers are restored first, so whichever step opens shows them.
        restoreProfileIfAny()
        // A recipe restart always begins at the questions, even if a plan is already saved.
        if (restartCustomRecipe) {
            showSexStep()
            return
        }
        if (PlanStore.hasPlan(this)) {
            planDirty = false
            showExclusivePlanStep()
        } else {
            showSexStep()
        }
    }

    private fun restoreProfileIfAny() {
        // Without a saved profile the defaults stay in place, for example birth year 2001, 165 cm
        // and 54 kg.
        val profile = PlanStore.load(this) ?: return
        selectedSex = profile.sex
        selectedBirthYear = profile.birthYear
        selectedHeight = profile.heightCm
        selectedWeight = profile.weightKg
        selectedTargetWeight = profile.targetWeightKg
        targetWeightInitialized = true
        selectedWeeks = profile.weeks
        selectedGoal = profile.goal
        selectedActivityLevel = profile.activityLevel
        // The pickers are set before the text and option updates run.
        binding.yearPicker.setSelectedYear(selectedBirthYear)
        binding.heightPicker.setSelectedHeight(selectedHeight)
        binding.weightRuler.setSelectedWeight(selectedWeight)
        binding.targetWeightRuler.setSelectedWeight(selectedTargetWeight)
        binding.durationSlider.setWeeks(selectedWeeks)
        selectSex(selectedSex)
        updateAgeText()
        updateHeightText()
        updateWeightText()
        updateBmiAnalysis()
        updateTargetWeightText()
        updateDurationTexts()
        updateGoalOptions()
        updateActivityOptions()
    }

    private fun currentProfile(): PlanProfile {
        return PlanProfile(
            sex = selectedSex.takeIf { it > 0 } ?: 1,
            birthYear = selectedBirthYear,
            heightCm = selectedHeight,
            weightKg = selectedWeight,
            targetWeightKg = selectedTargetWeight,
            weeks = selectedWeeks,
            goal = selectedGoal,
            activityLevel = selectedActivityLevel,
            startedAtMillis = if (planDirty) 0L else PlanStore.load(this)?.startedAtMillis ?: 0L
        )
    }

    /**
     * Back from the sex step depends on the entry. A plain guide returns to the result screen, a
     * recipe restart closes, and a plan entry with a saved plan reloads it and shows it clean.
     */
    private fun onSexBack() {
        if (!isPlanEntry) {
            showResultFromSexStep()
            return
        }
        if (restartCustomRecipe) {
            finish()
            return
        }
        if (PlanStore.hasPlan(this)) {
            restoreProfileIfAny()
            planDirty = false
            showExclusivePlanStep()
        } else {
            finish()
        }
    }

    private fun onExclusiveBack() {
        // An unchanged plan entry closes on back instead of returning to the last question.
        if (isPlanEntry && !planDirty) {
            finish()
            return
        }
        showMealScenarioStep()
    }

    private fun onExclusiveContinue() {
        // Continue on an unchanged saved plan reopens the questions instead of resubmitting the
        // same plan.
        if (isPlanEntry && !planDirty && PlanStore.hasPlan(this)) {
            showSexStep()
            return
        }
        if (restartCustomRecipe) {
            finishCustomRecipeSetup()
        } else {
            submitPlan()
        }
    }

    private fun continueInitialGuide() {
        // A forced initial guide skips the profile check and goes straight to the questions.
        if (ChannelManager.shouldForceInitialGuide()) {
            showSexStep()
            return
        }
        if (checkingGuideProfile) {
            return
        }
        checkingGuideProfile = true
        showLoading(getString(R.string.guide_profile_checking))
        lifecycleScope.launch {
            val result = startupRepository.refreshLoggedInUser()
            hideLoading()
            checkingGuideProfile = false
            // If the refresh fails, the cached session height is used, and 0 when there is no
            // session.
            val heightCm = when (result) {
                is NetworkResult.Success -> result.data.heightCm
                is NetworkResult.Failure -> SessionManager.get().currentSession()?.heightCm ?: 0
            }
            // Any positive height counts as an existing profile, so the guide is marked complete
            // and skipped.
            if (heightCm > 0) {
                finishGuideForExistingProfile()
            } else {
                showSexStep()
            }
        }
    }

    /**
     * The completion flag is stored before MainActivity starts, so later launches skip the guide.
     */
    private fun finishGuideForExistingProfile() {
        GuidePreference.markFirstGuideCompleted(this)
        MainActivity.start(this, true)
        finish()
    }

    private fun showCustomRecipeReviewStep() {
        // Selections are captured and persisted before generation, and planDirty makes
        // currentProfile drop the old start time.
        captureNutritionSelections()
        GuidePreference.saveNutritionSelections(this, nutritionSelections)
        planDirty = true
        if (customRecipeRequestId.isBlank()) {
            customRecipeRequestId = UUID.randomUUID().toString()
        }
        generateCustomRecipeForReview()
    }
}
