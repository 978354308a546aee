/*
 * Drives the tail of an onboarding guide by keeping the user's chosen height, weight, goal and
 * nutrition answers, running them through PlanRules.evaluate, and writing the resulting numbers
 * into the plan and exclusive-plan views of one view binding. showExclusivePlanStep hides every
 * other guide container and shows the exclusive plan. It then shows either a continue button or,
 * when remote config and VIP state allow, an inline payment section whose text carries clickable
 * agreement links. Nutrition answers travel between GuidePreference, the nutritionSelections field
 * and the nutrition step views. captureNutritionSelections must therefore run before a plan bind
 * if edits made in those views are to count.
 */
package com.thin.app.guide

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.toast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanUi
import com.thin.app.recharge.VipPlanItem
import com.thin.app.web.AppWebActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    companion object {
        /**
         * Shared by every instance through the companion object. It formats a four-digit year,
         * month and day joined by dots, and is used only by bindExclusivePlan here.
         */
        private val EXCLUSIVE_DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    }

    /**
     * Bound to the main looper so a posted showExclusivePlanAction runs on the UI thread and can
     * be cancelled with removeCallbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cancelled when the exclusive step opens, so a running plan animation does not keep updating
     * views that are about to be hidden.
     */
    private var planAnimator: ValueAnimator? = null
    private var guideStep = 0

    /**
     * These defaults feed currentProfile and currentBmi until the user picks other values.
     */
    private var selectedHeight = 165
    private var selectedWeight = 54f
    private var selectedGoal = 1
    private var nutritionSelections = GuideNutritionSelections()
    /**
     * While false in plan-entry mode with a stored plan, the continue button reads as edit rather
     * than save.
     */
    private var planDirty = false

    /**
     * Held as one instance, because removeCallbacks only removes a pending post of this exact
     * Runnable object.
     */
    private val showExclusivePlanAction = Runnable { showExclusivePlanStep() }

    /**
     * Sets guideStep to 17, stops every running animation, video and scan, hides all other steps
     * and shows the exclusive plan. It also removes any pending post of itself, so a delayed call
     * cannot rerun the step after a direct call.
     */
    private fun showExclusivePlanStep() {
        guideStep = 17
        planAnimator?.cancel()
        stopPlanLoading()
        mainHandler.removeCallbacks(showExclusivePlanAction)
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        hideNutritionSteps()
        binding.exclusivePlanContainer.visibility = View.VISIBLE
        // Read once here so that the payment section, the button, the tip and the padding all
        // follow the same decision.
        val inlinePayment = usesInlineGuidePayment()
        binding.exclusiveGuidePaymentSection.visibility = if (inlinePayment) View.VISIBLE else View.GONE
        binding.exclusiveGuidePayButton.isEnabled = true
        binding.continueButton.visibility = if (inlinePayment) View.GONE else View.VISIBLE
        binding.continueButton.isEnabled = true
        // Example: in plan entry with planDirty false and a saved plan, the text is edit plan. If
        // planDirty is true, it is save plan. Outside plan entry, it is claim now.
        binding.continueButton.setText(
            if (isPlanEntry() && !planDirty && PlanStore.hasPlan(this)) R.string.guide_edit_plan
            else if (isPlanEntry()) R.string.guide_save_plan
            else R.string.guide_claim_now,
        )
        binding.visibleOnlyMeTip.visibility = if (inlinePayment) View.GONE else View.VISIBLE
        binding.visibleOnlyMeTip.setText(R.string.guide_step_exclusive_tip)
        val density = resources.displayMetrics.density
        // The larger bottom padding leaves room for the continue button and tip below the scroll
        // content. At density 3, 140dp becomes 420px and 16dp becomes 48px.
        val scrollPaddingBottomDp = if (inlinePayment) 16f else 140f
        binding.exclusivePlanScroll.setPadding(
            binding.exclusivePlanScroll.paddingLeft,
            binding.exclusivePlanScroll.paddingTop,
            binding.exclusivePlanScroll.paddingRight,
            (scrollPaddingBottomDp * density).toInt(),
        )
        // The plan views are filled before the payment text, so they show current values in both
        // layouts.
        bindExclusivePlan()
        if (inlinePayment) {
            bindInlineGuidePayment()
        }
    }

    /**
     * All four conditions must hold, so plan-entry flows and VIP users never get inline payment.
     */
    private fun usesInlineGuidePayment(): Boolean =
        !isPlanEntry() &&
            !VipAccess.isVip() &&
            AppRemoteConfig.showOnboardingPay() &&
            AppRemoteConfig.guideOrderModelAndroid() == 2

    private fun bindInlineGuidePayment() {
        // The item may be null. Its descriptions are trimmed, and a missing one becomes an empty
        // string before GuideVipContent builds the text.
        val item = AppRemoteConfig.orderYdOrNull(VipPlanItem::class.java)
        binding.exclusiveGuidePaymentDescription.text =
            withGuideProtocolLinks(
                GuideVipContent.subscription(this, item?.desc1?.trim().orEmpty()),
            )
        binding.exclusiveGuidePayButtonText.text =
            GuideVipContent.cta(this, item?.desc2?.trim().orEmpty())
    }

    /**
     * Wraps the subscription text with clickable agreement keywords. It also sets a
     * LinkMovementMethod on the description view, because ClickableSpan receives taps only through
     * that. The transparent highlight removes the tap background.
     */
    private fun withGuideProtocolLinks(fullText: String): CharSequence {
        val spannable = SpannableString(fullText)
        val green = Color.parseColor("#82955A")
        applyGuideClickable(spannable, fullText, "《用户协议》", green) {
            openGuideH5(
                AppRemoteConfig.userAgreementUrl("https://agreement.example/"),
                getString(R.string.mine_user_agreement),
            )
        }
        applyGuideClickable(spannable, fullText, "《隐私协议》", green) {
            openGuideH5(
                AppRemoteConfig.privacyPolicyUrl("https://agreement.example/"),
                getString(R.string.mine_privacy_agreement),
            )
        }
        // This second privacy keyword opens the same privacy URL and title as the one above, so
        // either wording in the text becomes a link.
        applyGuideClickable(spannable, fullText, "《隐私政策》", green) {
            openGuideH5(
                AppRemoteConfig.privacyPolicyUrl("https://agreement.example/"),
                getString(R.string.mine_privacy_agreement),
            )
        }
        binding.exclusiveGuidePaymentDescription.movementMethod = LinkMovementMethod.getInstance()
        binding.exclusiveGuidePaymentDescription.highlightColor = Color.TRANSPARENT
        return spannable
    }

    // Marks every occurrence of keyword in fullText as a colored clickable link.
    private fun applyGuideClickable(
        spannable: SpannableString,
        fullText: String,
        keyword: String,
        color: Int,
        onClick: () -> Unit,
    ) {
        // Each search resumes at the end of the previous match. Matches therefore never overlap,
        // and every occurrence gets its own span.
        var start = 0
        while (start < fullText.length) {
            val index = fullText.indexOf(keyword, start)
            if (index < 0) break
            val end = index + keyword.length
            start = end
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClick.invoke()
                    }

                    // Replaces the default link styling, so the keyword takes the given colour
                    // without an underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = false
                    }
                },
                index,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    /**
     * A blank URL from remote config shows a network-unavailable toast instead of opening an empty
     * page.
     */
    private fun openGuideH5(url: String, title: String) {
        if (url.isBlank()) {
            toast(getString(R.string.mine_network_unavailable))
            return
        }
        AppWebActivity.open(this, url, title)
    }

    /**
     * Evaluates the plan once and reuses the result for every view. currentProfile is still called
     * again for the content bind, and the finish date is formatted twice.
     */
    private fun bindExclusivePlan() {
        val plan = PlanRules.evaluate(profile = currentProfile())
        binding.exclusivePlanTitle.setText(PlanUi.exclusiveTitleRes(selectedGoal))
        binding.exclusiveChartTitle.setText(PlanUi.exclusiveChartTitleRes(selectedGoal))
        binding.exclusivePlanContent.bind(
            profile = currentProfile(),
            result = plan,
            selections = nutritionSelections,
            targetDateText = EXCLUSIVE_DATE_FORMAT.format(Date(plan.finishAtMillis)),
            chartTitle = getString(PlanUi.exclusiveChartTitleRes(selectedGoal)),
        )
        binding.exclusiveCompareChart.bind(selectedGoal, plan.changePercent)
        binding.exclusiveCalorieValue.text = getString(R.string.guide_step_exclusive_kcal, plan.dailyBudgetKcal)
        binding.exclusiveWaterValue.text = getString(R.string.guide_step_exclusive_ml, plan.waterMl)
        binding.exclusiveStepsValue.text = getString(R.string.guide_step_exclusive_steps_value, plan.steps)
        binding.exclusiveCarbPercent.text = getString(R.string.guide_step_exclusive_percent, plan.carbPercent)
        binding.exclusiveProteinPercent.text = getString(R.string.guide_step_exclusive_percent, plan.proteinPercent)
        binding.exclusiveFatPercent.text = getString(R.string.guide_step_exclusive_percent, plan.fatPercent)
        binding.exclusiveCarbGram.text = getString(R.string.guide_step_exclusive_gram, plan.carbGram)
        binding.exclusiveProteinGram.text = getString(R.string.guide_step_exclusive_gram, plan.proteinGram)
        binding.exclusiveFatGram.text = getString(R.string.guide_step_exclusive_gram, plan.fatGram)
        // Percentages become bar fractions. For example, a carbPercent of 45 gives 0.45f of the
        // bar's length.
        binding.exclusiveCarbBar.setBar(plan.carbPercent / 100f, Color.parseColor("#6D8E3E"))
        binding.exclusiveProteinBar.setBar(plan.proteinPercent / 100f, Color.parseColor("#EF904F"))
        binding.exclusiveFatBar.setBar(plan.fatPercent / 100f, Color.parseColor("#9ABB63"))
        binding.exclusiveFinishDays.text = plan.remainingDays.toString()
        binding.exclusiveFinishDate.text = EXCLUSIVE_DATE_FORMAT.format(Date(plan.finishAtMillis))
    }

    /**
     * The completion flag is read before the selections are loaded and passed to the allergen view
     * as resetIfUnseen. Each step view is then set from the loaded snapshot.
     */
    private fun restoreNutritionSelections() {
        val completed = GuidePreference.hasNutritionSelections(this)
        nutritionSelections = GuidePreference.loadNutritionSelections(this)
        binding.dietPreferenceGuideContainer.setDietPreference(nutritionSelections.dietPreference)
        binding.allergenGuideContainer.setAllergens(
            selected = nutritionSelections.allergenIndexes,
            otherText = nutritionSelections.otherAllergen,
            resetIfUnseen = completed,
        )
        binding.mealCountGuideContainer.setMealsPerDay(nutritionSelections.mealsPerDay)
        binding.mealScenarioGuideContainer.setMealScenarios(nutritionSelections.mealScenarios)
    }

    /**
     * Replaces the field with a new snapshot read from the step views, so later plan binds use
     * what is on screen.
     */
    private fun captureNutritionSelections() {
        nutritionSelections = GuideNutritionSelections(
            dietPreference = binding.dietPreferenceGuideContainer.getDietPreference(),
            allergenIndexes = binding.allergenGuideContainer.getAllergenIndexes(),
            otherAllergen = binding.allergenGuideContainer.getOtherAllergen(),
            mealsPerDay = binding.mealCountGuideContainer.getMealsPerDay(),
            mealScenarios = binding.mealScenarioGuideContainer.getMealScenarios(),
        )
    }

    /**
     * Delegates to PlanRules.bmi with the current weight and height.
     */
    private fun currentBmi(): Float = PlanRules.bmi(selectedWeight, selectedHeight)

    /**
     * Runs the same evaluation as bindExclusivePlan but fills the calorie breakdown views. The
     * donut receives each macro percentage divided by 100, for example 30 becomes 0.3f.
     */
    private fun bindPlanCalories() {
        val plan = PlanRules.evaluate(profile = currentProfile())
        binding.planBmrValue.text = plan.bmr.toString()
        binding.planTdeeValue.text = plan.tdee.toString()
        binding.planBudgetValue.text = plan.dailyBudgetKcal.toString()
        binding.planProteinLegend.text = getString(R.string.guide_step_plan_protein_ratio, plan.proteinPercent)
        binding.planCarbLegend.text = getString(R.string.guide_step_plan_carb_ratio, plan.carbPercent)
        binding.planFatLegend.text = getString(R.string.guide_step_plan_fat_ratio, plan.fatPercent)
        binding.planMacroDonut.bind(
            carbRatio = plan.carbPercent / 100f,
            proteinRatio = plan.proteinPercent / 100f,
            fatRatio = plan.fatPercent / 100f,
        )
    }

}
