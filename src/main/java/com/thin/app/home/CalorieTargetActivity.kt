/*
 * Lets the user choose a daily calorie offset from total consumption and hands the resulting
 * intake back to the caller. The goal, consumption and previous intake arrive as extras built by
 * the companion's intent(). initView derives a config and a starting offset from
 * CalorieTargetRules, then the slider updates adjustment, which both renderValues and the risk
 * checks read. The activity finishes with RESULT_OK and EXTRA_RESULT_INTAKE on generate,
 * RESULT_REFILL_INFO on regenerate, or no result on back, while a flag stops the risk warning from
 * repeating during one risky stretch.
 */
package com.thin.app.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.thin.app.R
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityCalorieTargetBinding

class CalorieTargetActivity : BaseActivity<ActivityCalorieTargetBinding>() {

    // Goal codes: 1 = lose, 2 = gain, 3 = keep
    private val goal by lazy { intent.getIntExtra(EXTRA_GOAL, 1) }
    /**
     * A missing or negative consumption becomes 0.
     */
    private val consumption by lazy { intent.getIntExtra(EXTRA_CONSUMPTION, 0).coerceAtLeast(0) }
    /**
     * Without an intake extra this defaults to consumption, so the starting difference is 0;
     * negative values are clamped to 0.
     */
    private val originalIntake by lazy { intent.getIntExtra(EXTRA_INTAKE, consumption).coerceAtLeast(0) }
    /**
     * Assigned in initView before bindGoalContent reads it; any earlier access throws because it
     * is lateinit.
     */
    private lateinit var config: CalorieTargetConfig
    /**
     * Signed kcal offset from consumption, and the only value the slider changes.
     */
    private var adjustment = 0
    /**
     * Set once the risk dialog has appeared for the current risky selection; cleared when the
     * slider leaves the risky range, so the next entry warns again.
     */
    private var riskNoticeShownForSelection = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityCalorieTargetBinding =
        ActivityCalorieTargetBinding.inflate(inflater)

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig =
        BaseActivity.StatusBarConfig(true, true)

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        config = CalorieTargetRules.config(goal)
        // The starting offset is the previous gap, e.g. intake 1800 and consumption 2200 give
        // -400, before the goal's rules normalize it.
        adjustment = CalorieTargetRules.normalizeAdjustment(goal, originalIntake - consumption)
        bindGoalContent()
        binding.targetSlider.configure(config.startAdjustment, config.endAdjustment, adjustment)
        // The new value is stored first so that renderValues and showRiskIfNeeded both read it.
        binding.targetSlider.onValueChanged = {
            adjustment = it
            renderValues()
            showRiskIfNeeded()
        }
        // Renders once so the labels match the initial offset before any slider move.
        renderValues()
        binding.backButton.setOnClickListener { finish() }
        binding.generateButton.setOnClickListener { submitTarget() }
        binding.regenerateButton.setOnClickListener {
            // Tells the caller to collect the user's info again instead of taking an intake.
            setResult(RESULT_REFILL_INFO)
            finish()
        }
        binding.adjustmentColumn.setOnClickListener {
            RecipeCalorieNoticeDialog.showTip(this, goal == 1)
        }
        binding.intakeColumn.setOnClickListener {
            RecipeCalorieNoticeDialog.showFluctuation(this)
        }
        // The gain tip shows only on first creation and not after recreation; it is posted so it
        // runs after the view is laid out.
        if (goal == 2 && savedInstanceState == null) {
            binding.root.post { RecipeCalorieNoticeDialog.showTip(this) }
        }
    }

    private fun bindGoalContent() {
        binding.subtitleText.setText(
            when (goal) {
                2 -> R.string.calorie_target_subtitle_gain
                3 -> R.string.calorie_target_subtitle_keep
                else -> R.string.calorie_target_subtitle_lose
            }
        )
        // Goal 1 maps to deficit and 3 to balance; every other code gets the surplus label.
        binding.adjustmentLabel.text = when (goal) {
            1 -> getString(R.string.generated_recipe_deficit)
            3 -> getString(R.string.generated_recipe_balance)
            else -> getString(R.string.generated_recipe_surplus)
        }
        binding.settingTitle.setText(config.title)
        binding.settingDescription.setText(config.description)
        binding.startValueText.text = signedKcal(config.startAdjustment)
        binding.endValueText.text = signedKcal(config.endAdjustment)
        binding.startCaptionText.setText(config.startCaption)
        binding.endCaptionText.setText(config.endCaption)
        binding.recommendationTitle.setText(config.recommendationTitle)
        binding.recommendationDescription.setText(config.recommendationDescription)
        binding.consumptionValue.text = getString(R.string.generated_recipe_kcal, consumption)
    }

    private fun renderValues() {
        val intake = CalorieTargetRules.intake(consumption, adjustment)
        val adjustmentText = signedKcal(adjustment)
        binding.targetValueText.text = adjustmentText
        binding.adjustmentSummaryValue.text = adjustmentText
        binding.intakeSummaryValue.text = getString(R.string.generated_recipe_kcal, intake)
        binding.adjustedIntakeValue.text = getString(R.string.generated_recipe_kcal, intake)
        // The badge compares against the original intake: with an original of 1800 and a new
        // intake of 1700 it reads -100kcal. A keep goal at zero offset gets the fixed label first.
        binding.changeBadge.text = when {
            goal == 3 && adjustment == 0 -> "与总消耗持平"
            intake == originalIntake -> "较原目标0kcal"
            else -> "较原目标${signedKcal(intake - originalIntake)}"
        }
    }

    private fun submitTarget() {
        // A risky offset blocks submission; force makes the dialog appear again even if it was
        // already shown for this selection.
        if (CalorieTargetRules.hasRisk(goal, adjustment)) {
            showRisk(force = true)
            return
        }
        setResult(
            RESULT_OK,
            Intent().putExtra(EXTRA_RESULT_INTAKE, CalorieTargetRules.intake(consumption, adjustment))
        )
        finish()
    }

    private fun showRiskIfNeeded() {
        if (!CalorieTargetRules.hasRisk(goal, adjustment)) {
            riskNoticeShownForSelection = false
            return
        }
        if (!riskNoticeShownForSelection) {
            showRisk(force = false)
        }
    }

    private fun showRisk(force: Boolean) {
        if (!force && riskNoticeShownForSelection) return
        riskNoticeShownForSelection = true
        RecipeCalorieNoticeDialog.showRisk(
            this,
            goal == 1
        )
    }

    /**
     * %+d always prints a sign: 300 gives "+300kcal", 0 gives "+0kcal" and -200 gives "-200kcal".
     */
    private fun signedKcal(value: Int): String = "%+dkcal".format(value)

    private fun applyWindowInsets() {
        // Captured once so repeated inset dispatches add to the layout's padding rather than
        // stacking up.
        val initialBottom = binding.actionArea.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            binding.actionArea.updatePadding(bottom = initialBottom + bottom)
            // Returns the insets unconsumed so child views still receive them.
            insets
        }
        // Asks for a dispatch so the listener runs even if insets were already applied.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun needTitleBar(): Boolean = false

    companion object {
        const val EXTRA_RESULT_INTAKE = "calorie_target_result_intake"
        const val RESULT_REFILL_INFO = 22
        private const val EXTRA_GOAL = "calorie_target_goal"
        private const val EXTRA_CONSUMPTION = "calorie_target_consumption"
        private const val EXTRA_INTAKE = "calorie_target_intake"

        /**
         * The extra keys are private, so callers must build the launch intent here.
         */
        fun intent(context: Context, goal: Int, consumptionKcal: Int, intakeKcal: Int): Intent =
            Intent(context, CalorieTargetActivity::class.java)
                .putExtra(EXTRA_GOAL, goal)
                .putExtra(EXTRA_CONSUMPTION, consumptionKcal)
                .putExtra(EXTRA_INTAKE, intakeKcal)
    }
}
