/*
 * Runs the later pages of a multi-page guide inside one activity, from body weight through the
 * final plan. Each show method follows the same pattern: it records a step constant in guideStep,
 * pauses the video and stops the recognizing ring, hides the other page containers, then reveals
 * its own container together with the continue button and the privacy tip. The user's choices for
 * weight, target weight, weeks and nutrition live in fields, so a page shows the earlier choice
 * when the user comes back to it. The plan page is last: it captures and saves the nutrition
 * choices, resets any running plan progress, binds BMI, calories and goal, and then starts
 * progress.
 */
package com.thin.app.guide

import android.animation.ValueAnimator
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.thin.app.R
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding

class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    /**
     * Set by every show method to the matching STEP_ constant, so it always names the page that
     * was last shown.
     */
    private var guideStep = 0
    /**
     * Makes sure the target weight is seeded from the current weight only on the first visit to
     * the target page; later visits keep whatever the user picked.
     */
    private var targetWeightInitialized = false
    /**
     * Current weight, starting at 54; it drives the weight text and the BMI shown on both the
     * weight and plan pages.
     */
    private var selectedWeight = 54f
    private var selectedTargetWeight = 54f
    /**
     * Plan length in weeks, starting at 2, pushed into durationSlider each time the duration page
     * opens.
     */
    private var selectedWeeks = 2
    /**
     * Filled by captureNutritionSelections when the plan page opens and persisted through
     * GuidePreference right after.
     */
    private var nutritionSelections = GuideNutritionSelections()

    /**
     * Null until a plan animation exists; it is cancelled before each new plan run so two runs
     * never overlap.
     */
    private var planAnimator: ValueAnimator? = null
    /**
     * Set to true only when the plan page opens while isPlanEntry() returns true; nothing here
     * sets it back to false.
     */
    private var planDirty = false

    /**
     * Shows the weight page and refreshes both the number and the BMI from selectedWeight, so a
     * revisit shows the last value at once.
     */
    private fun showWeightStep() {
        guideStep = STEP_WEIGHT
        // The video and the scanning ring are stopped before their containers are hidden, so they
        // do not keep running out of sight.
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.weightGuideContainer.isVisible = true
        // The button is made visible and enabled again on every page, because the plan page hides
        // it.
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        updateWeightText()
        updateBmiAnalysis()
    }

    private fun updateWeightText() {
        // Formats with one decimal in the default locale, so 54f shows as "54.0", or "54,0" in a
        // locale that uses a decimal comma.
        binding.weightValueText.text = String.format("%.1f", selectedWeight)
    }

    private fun updateBmiAnalysis() {
        // The same currentBmi() value is later given to planBmiAnalysisView, so both views show
        // the BMI from the same weight.
        binding.bmiAnalysisView.setBmi(currentBmi())
    }

    /**
     * Shows the goal page and redraws its options so the current choice is marked.
     */
    private fun showGoalStep() {
        guideStep = STEP_GOAL
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.goalGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        updateGoalOptions()
    }

    /**
     * Besides the usual hiding, this resets the button and tip back to their standard strings and
     * hides the nutrition pages, so nothing carries over when the user steps back to this page.
     */
    private fun showMealScenarioStep() {
        guideStep = STEP_MEAL_SCENARIO
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.mealScenarioGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.continueButton.setText(R.string.guide_continue)
        binding.visibleOnlyMeTip.isVisible = true
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
    }

    /**
     * Shows the activity page and redraws its options to match the current selection.
     */
    private fun showActivityStep() {
        guideStep = STEP_ACTIVITY
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.activityGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        updateActivityOptions()
    }

    /**
     * Shows the target weight page and seeds the target from the current weight on the first visit
     * only.
     */
    private fun showTargetWeightStep() {
        guideStep = STEP_TARGET_WEIGHT
        // For example, with a weight of 62.5 on the first visit, the target and the ruler both
        // start at 62.5. If the user then picks 58 and comes back later, this branch is skipped
        // and 58 stays.
        if (!targetWeightInitialized) {
            selectedTargetWeight = selectedWeight
            targetWeightInitialized = true
            binding.targetWeightRuler.setSelectedWeight(selectedTargetWeight)
        }
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.targetWeightGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        // Runs after the container is visible, so the text reflects the seeded or kept target.
        updateTargetWeightText()
    }

    /**
     * Shows the duration page with the button and tip reset, as on the meal scenario page.
     */
    private fun showDurationStep() {
        guideStep = STEP_DURATION
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.durationGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.continueButton.setText(R.string.guide_continue)
        binding.visibleOnlyMeTip.isVisible = true
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
        // The slider is set before the texts are updated, so the texts describe the same week
        // count the slider shows.
        binding.durationSlider.setWeeks(selectedWeeks)
        updateDurationTexts()
    }

    /**
     * All three nutrition pages share one reset and differ only in the container they fill and
     * show; each sets guideStep before the reset.
     */
    private fun showDietPreferenceStep() {
        guideStep = STEP_DIET_PREFERENCE
        hideForNutritionStep()
        // The container is filled with its options before it is made visible.
        binding.dietPreferenceGuideContainer.showDietPreferences()
        binding.dietPreferenceGuideContainer.isVisible = true
    }

    private fun showAllergenStep() {
        guideStep = STEP_ALLERGEN
        hideForNutritionStep()
        binding.allergenGuideContainer.showAllergens()
        binding.allergenGuideContainer.isVisible = true
    }

    private fun showMealCountStep() {
        guideStep = STEP_MEAL_COUNT
        hideForNutritionStep()
        binding.mealCountGuideContainer.showMealCount()
        binding.mealCountGuideContainer.isVisible = true
    }

    /**
     * The shared reset for the nutrition pages. It hides every page container, including all three
     * nutrition ones, and restores the button and tip. It leaves guideStep alone, so callers must
     * set it themselves.
     */
    private fun hideForNutritionStep() {
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.continueButton.setText(R.string.guide_continue)
        binding.visibleOnlyMeTip.isVisible = true
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
    }

    /**
     * Hides only the three nutrition containers; the meal scenario, duration, nutrition and plan
     * pages all call it.
     */
    private fun hideNutritionSteps() {
        binding.dietPreferenceGuideContainer.isGone = true
        binding.allergenGuideContainer.isGone = true
        binding.mealCountGuideContainer.isGone = true
    }

    /**
     * Opens the final plan page. It saves the nutrition choices, restarts the plan progress from a
     * clean state, and hides the continue button and the tip.
     */
    private fun showPlanStep() {
        guideStep = STEP_PLAN
        // Capture must come before the save, so the stored selections are the ones just read from
        // the nutrition pages rather than older values.
        captureNutritionSelections()
        GuidePreference.saveNutritionSelections(this, nutritionSelections)
        // Any earlier animator is cancelled and loading is stopped before a new run starts, so
        // reopening this page does not stack progress runs.
        planAnimator?.cancel()
        stopPlanLoading()
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.planGuideContainer.isVisible = true
        // This page has no continue button or privacy tip; the other show methods turn both back
        // on.
        binding.continueButton.isVisible = false
        binding.visibleOnlyMeTip.isVisible = false
        if (isPlanEntry()) planDirty = true
        // BMI, calories and goal are bound before startPlanProgress, so the page content is in
        // place when progress begins.
        binding.planBmiAnalysisView.setBmi(currentBmi())
        bindPlanCalories()
        bindPlanGoal()
        startPlanProgress()
    }

    /**
     * Step identifiers in flow order from weight (7) to plan (16); each show method writes its own
     * one into guideStep.
     */
    companion object {
        private const val STEP_WEIGHT = 7
        private const val STEP_GOAL = 8
        private const val STEP_MEAL_SCENARIO = 9
        private const val STEP_ACTIVITY = 10
        private const val STEP_TARGET_WEIGHT = 11
        private const val STEP_DURATION = 12
        private const val STEP_DIET_PREFERENCE = 13
        private const val STEP_ALLERGEN = 14
        private const val STEP_MEAL_COUNT = 15
        private const val STEP_PLAN = 16
    }
}
