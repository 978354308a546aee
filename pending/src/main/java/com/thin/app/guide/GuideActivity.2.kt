/*
 * Runs a multi-step onboarding guide inside one activity, where the integer guideStep decides
 * which screen the continue button opens next and each screen's back control reopens the screen
 * before it. Sex options, year and height pickers, weight rulers and the weeks slider write their
 * choices into the selection fields and refresh the matching texts. Height and weight changes also
 * refresh the BMI analysis. Companion factories build launch intents, and two of them set boolean
 * extras that request the plan entry or a custom recipe restart.
 */
package com.thin.app.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.mine.NutritionDisclaimerActivity

class GuideActivity : BaseActivity<ActivityGuideBinding>() {
    /**
     * Four food drawables; only the first is applied here, to the fully opaque primary image,
     * while the secondary image starts fully transparent.
     */
    private val foodImages = intArrayOf(
        R.drawable.ic_guide_food1,
        R.drawable.ic_guide_food2,
        R.drawable.ic_guide_food3,
        R.drawable.ic_guide_food4
    )

    /**
     * Matched by the continue handler; values 1, 2 and 16 have no branch there, so the continue
     * button does nothing on those steps.
     */
    private var guideStep = 0
    /**
     * Zero means no sex chosen yet; the girl option sets 1 and the man option sets 2, and step 4
     * will not advance while it is still 0.
     */
    private var selectedSex = 0
    /**
     * These defaults match the values pushed into the pickers and rulers below, so the fields
     * agree with what is shown before the user changes anything.
     */
    private var selectedBirthYear = 2001
    private var selectedHeight = 165
    private var selectedWeight = 54f
    private var selectedTargetWeight = 54f
    private var selectedWeeks = 2

    override fun initView(savedInstanceState: Bundle?) {
        applyBottomSafeArea()

        binding.resultCalorieView.setNumberTypeface(ResourcesCompat.getFont(this, R.font.fredoka_one_regular))
        binding.foodPrimary.setImageResource(foodImages.first())
        binding.foodPrimary.alpha = 1f
        binding.foodSecondary.alpha = 0f

        // Advances the guide depending on the step currently shown.
        binding.continueButton.setDebouncedClickListener {
            // Each branch opens the next screen, and the called show method is expected to move
            // guideStep on; a branch whose guard fails leaves the step unchanged.
            when (guideStep) {
                0 -> showVideoStep()
                3 -> continueInitialGuide()
                4 -> if (selectedSex != 0) showYearStep()
                5 -> showHeightStep()
                6 -> showWeightStep()
                7 -> showGoalStep()
                8 -> showActivityStep()
                // When restartCustomRecipe is true, step 9 goes to the custom recipe review
                // instead of the plan step.
                9 -> if (restartCustomRecipe) showCustomRecipeReviewStep() else showPlanStep()
                10 -> showTargetWeightStep()
                11 -> showDurationStep()
                12 -> showDietPreferenceStep()
                13 -> showAllergenStep()
                // Without an allergen selection the user gets a toast and stays on step 14, so the
                // meal count step is only reachable after choosing at least one allergen option.
                14 -> if (binding.allergenGuideContainer.hasAllergenSelection) {
                    showMealCountStep()
                } else {
                    toast(getString(R.string.guide_allergen_required))
                }
                15 -> showMealScenarioStep()
                17 -> onExclusiveContinue()
            }
        }
        binding.shutterButton.setDebouncedClickListener {
            recognizeFoodAndShowResult()
        }

        binding.sexBackButton.setDebouncedClickListener { onSexBack() }
        binding.girlOption.setDebouncedClickListener { selectSex(1) }
        binding.manOption.setDebouncedClickListener { selectSex(2) }

        binding.yearBackButton.setDebouncedClickListener { showSexStep() }
        // The listener is registered before the initial year is set, so the selection field and
        // age text are kept in step with the picker.
        binding.yearPicker.setOnYearChanged { year ->
            selectedBirthYear = year
            updateAgeText()
        }
        binding.yearPicker.setSelectedYear(2001)

        binding.heightBackButton.setDebouncedClickListener { showYearStep() }
        // Height and weight both feed the BMI analysis, so either change refreshes it along with
        // its own text.
        binding.heightPicker.setOnHeightChanged { height ->
            selectedHeight = height
            updateHeightText()
            updateBmiAnalysis()
        }
        binding.heightPicker.setSelectedHeight(165)

        binding.weightBackButton.setDebouncedClickListener { showHeightStep() }
        binding.weightRuler.setOnWeightChanged { weight ->
            selectedWeight = weight
            updateWeightText()
            updateBmiAnalysis()
        }
        binding.weightRuler.setSelectedWeight(54f)

        binding.goalBackButton.setDebouncedClickListener { showWeightStep() }
        binding.goalLoseOption.setDebouncedClickListener { selectGoal(1) }
        binding.goalGainOption.setDebouncedClickListener { selectGoal(2) }
        binding.goalKeepOption.setDebouncedClickListener { selectGoal(3) }

        // Back handlers mirror the forward order, so each one reopens the step that precedes its
        // own screen.
        binding.mealScenarioGuideContainer.setOnBack { showMealCountStep() }

        binding.activityBackButton.setDebouncedClickListener { showGoalStep() }
        binding.targetWeightBackButton.setDebouncedClickListener { showActivityStep() }
        binding.targetWeightRuler.setOnWeightChanged { weight ->
            selectedTargetWeight = weight
            updateTargetWeightText()
        }
        binding.targetWeightRuler.setSelectedWeight(54f)

        binding.durationBackButton.setDebouncedClickListener { showTargetWeightStep() }
        binding.dietPreferenceGuideContainer.setOnBack { showDurationStep() }
        binding.allergenGuideContainer.setOnBack { showDietPreferenceStep() }
        binding.mealCountGuideContainer.setOnBack { showAllergenStep() }
        // Backing out of recipe generation closes the whole guide rather than returning to an
        // earlier step.
        binding.recipeGeneratingBackButton.setDebouncedClickListener { finish() }
        restoreNutritionSelections()
        binding.exclusivePlanBackButton.setDebouncedClickListener { onExclusiveBack() }
        binding.exclusivePlanContent.setOnDisclaimerClickListener {
            startActivity(NutritionDisclaimerActivity.intent(this))
        }
        // The plan is submitted only when usesInlineGuidePayment() returns true; otherwise the tap
        // has no effect.
        binding.exclusiveGuidePayButton.setDebouncedClickListener {
            if (usesInlineGuidePayment()) submitPlan()
        }
        binding.durationSlider.setOnWeeksChanged { weeks ->
            selectedWeeks = weeks
            updateDurationTexts()
        }

        binding.activitySedentaryOption.setDebouncedClickListener { selectActivityLevel(1) }
        binding.activityLightOption.setDebouncedClickListener { selectActivityLevel(2) }
        binding.activityModerateOption.setDebouncedClickListener { selectActivityLevel(3) }
        binding.activityHighOption.setDebouncedClickListener { selectActivityLevel(4) }
        binding.activityExtremeOption.setDebouncedClickListener { selectActivityLevel(5) }

        // Option states are drawn after all listeners and defaults are set, and the plan entry
        // check runs last so any jump it makes finds the screen fully wired.
        updateGoalOptions()
        updateActivityOptions()
        setupVideo()
        setupPlanBackHandler()
        openPlanEntryIfNeeded()
    }

    companion object {
        private const val EXTRA_PLAN_ENTRY = "extra_plan_entry"
        private const val EXTRA_RESTART_CUSTOM_RECIPE = "extra_restart_custom_recipe"

        fun intent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
        }

        /**
         * Sets only the plan entry extra.
         */
        fun planIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
        }

        /**
         * Sets both the plan entry extra and the custom recipe restart extra to true.
         */
        fun customRecipeIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
                .putExtra(EXTRA_RESTART_CUSTOM_RECIPE, true)
        }
    }
}
