/*
 * Drives several guide screens: it turns the chosen current weight, target weight, week count and
 * goal into labels, and runs the plan page's timed analysis. startPlanProgress runs one 0–100
 * ValueAnimator whose updates feed updatePlanStepStates. That method marks four step rows as done,
 * analyzing or queued, spins one loading icon and shows one of three result cards. Cached indices
 * skip redrawing when nothing has changed. Weights are held in kg and shown either as kg or as jin
 * (kg × 2).
 */
package com.thin.app.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.thin.app.R
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.plan.PlanRules
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GuideActivity : BaseActivity<ActivityGuideBinding>() {
    companion object {
        // 目标日期展示
        private val GOAL_DATE_FORMAT = SimpleDateFormat("MM月dd日", Locale.CHINA)
    }

    // 记录当前处于哪个引导步骤
    private var guideStep = 0
    // 计划页进度条的动画器
    private var planAnimator: ValueAnimator? = null
    /**
     * Endless rotation of the current step's status icon; at most one runs, and stopPlanLoading
     * clears it before another starts.
     */
    private var planLoadingAnimator: ObjectAnimator? = null
    // 计划页进度完成后的延迟动作
    private val mainHandler = Handler(Looper.getMainLooper())

    // 当前选择的体重和目标体重（kg）
    private var selectedWeight = 54f
    private var selectedTargetWeight = 54f
    private var selectedWeeks = 2
    private var selectedGoal = 1
    /**
     * Last step index drawn by updatePlanStepStates, compared to skip repeated redraws; -1 means
     * all steps are done.
     */
    private var planDisplayedAnalyzingIndex = 0
    /**
     * Last result card index (0–2) made visible by showPlanResultCard.
     */
    private var planDisplayedResultIndex = 0
    private val showExclusivePlanAction = Runnable { }

    // 绑定计划目标：体重 + 周期天数 + 目标分数 + 评语
    private fun bindPlanGoal() {
        // Cycle days, score and the reasonable flag all come from one evaluation of the current
        // profile, so the card's texts stay consistent.
        val result = PlanRules.evaluate(currentProfile())

        binding.planGoalWeight.text = getString(
            R.string.guide_step_plan_goal_weight,
            formatKgLabel(selectedWeight),
            formatKgLabel(selectedTargetWeight)
        )
        binding.planGoalCycle.text = getString(R.string.guide_step_plan_goal_cycle, result.totalDays)
        binding.planGoalScore.text = result.goalScore.toString()
        binding.planGoalAdvice.setText(
            if (result.goalReasonable) R.string.guide_step_plan_goal_advice_ok
            else R.string.guide_step_plan_goal_advice_hard
        )
    }

    private fun formatKgLabel(kg: Float): String {
        // Rounds to one decimal, then prints an integer when the decimal part is near zero: 54.04
        // becomes 540 / 10 = 54.0, shown as "54"; 54.26 becomes 54.3 and uses the decimal string.
        val rounded = (kotlin.math.round(kg * 10f)) / 10f
        return if (kotlin.math.abs(rounded - rounded.toInt()) < 0.05f) {
            getString(R.string.guide_step_plan_kg, rounded.toInt())
        } else {
            getString(R.string.guide_step_plan_kg_decimal, rounded)
        }
    }

    // 开始或重新开始计划页的进度动画
    private fun startPlanProgress() {
        planAnimator?.cancel()
        stopPlanLoading()
        mainHandler.removeCallbacks(showExclusivePlanAction)
        // A sentinel no computed index can equal, so the next updatePlanStepStates(0) always
        // redraws rows and cards.
        planDisplayedAnalyzingIndex = Int.MIN_VALUE
        planDisplayedResultIndex = Int.MIN_VALUE

        binding.planProgressBar.progress = 0
        binding.planProgressText.text = getString(R.string.guide_step_plan_progress, 0)
        updatePlanStepStates(0)

        val animator = ValueAnimator.ofInt(0, 100).apply {
            // 总时长约 4.2s
            duration = 4200
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val value = anim.animatedValue as Int
                binding.planProgressBar.progress = value
                binding.planProgressText.text = getString(R.string.guide_step_plan_progress, value)
                updatePlanStepStates(value)
            }
            // 进度正常完成且仍停留在计划页时，延迟执行后续动作
            addListener(object : AnimatorListenerAdapter() {
                // On Android, cancel() also fires onAnimationEnd afterwards, so this flag keeps a
                // cancelled run from posting the follow-up action.
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The follow-up runs only if the run finished on its own and guideStep is
                    // still 16.
                    if (!canceled && guideStep == 16) {
                        mainHandler.postDelayed(showExclusivePlanAction, 420)
                    }
                }
            })
        }
        animator.start()
        planAnimator = animator
    }

    private fun updatePlanStepStates(progress: Int) {
        // Every 25 points moves to the next of four steps: 60 gives index 2, so steps 0–1 are
        // done, 2 is analyzing and 3 is queued. 100 gives -1, which means all are done.
        val analyzingIndex = if (progress >= 100) -1 else progress / 25
        if (analyzingIndex == planDisplayedAnalyzingIndex) return
        planDisplayedAnalyzingIndex = analyzingIndex
        // The spinner is stopped before the rows are rebound, so a step that has just finished
        // never keeps spinning.
        stopPlanLoading()

        planStepItems().forEachIndexed { index, item ->
            when {
                progress >= 100 -> bindPlanStepDone(item)
                index < analyzingIndex -> bindPlanStepDone(item)
                index == analyzingIndex -> bindPlanStepAnalyzing(item)
                else -> bindPlanStepQueued(item)
            }
        }
        // Step count passed as completed: 0 for 0–24, up to 4 at 100.
        showPlanResultCard(if (progress >= 100) 4 else progress / 25)
    }

    private fun showPlanResultCard(completedCount: Int) {
        // Card by completed steps: 0–1 shows the BMI view, 2 the calorie view, 3 or more the goal
        // view. For example, progress 60 → 2 → calorie.
        val targetIndex = when {
            completedCount >= 3 -> 2
            completedCount >= 2 -> 1
            else -> 0
        }
        if (targetIndex == planDisplayedResultIndex) return
        planDisplayedResultIndex = targetIndex

        listOf(binding.planBmiAnalysisView, binding.planCalorieContainer, binding.planGoalContainer)
            .forEachIndexed { index, view ->
                view.animate().cancel()
                if (index == targetIndex) {
                    // Only a view that was hidden fades in over 280 ms; one already visible is
                    // left as it is.
                    if (view.visibility != View.VISIBLE) {
                        view.alpha = 0f
                        view.visibility = View.VISIBLE
                        view.animate().alpha(1f).setDuration(280).start()
                    }
                } else {
                    view.visibility = View.GONE
                    // Alpha is restored to full so a later direct show is not invisible.
                    view.alpha = 1f
                }
            }
    }

    private fun bindPlanStepDone(item: PlanStepItem) {
        item.indexView.visibility = View.GONE
        item.statusIcon.visibility = View.VISIBLE
        item.statusIcon.setImageResource(R.drawable.ic_finish_gougou)
        item.statusIcon.rotation = 0f
        item.titleView.setText(item.doneText)
    }

    private fun bindPlanStepAnalyzing(item: PlanStepItem) {
        item.indexView.visibility = View.GONE
        item.statusIcon.visibility = View.VISIBLE
        item.statusIcon.setImageResource(R.drawable.ic_circle_small_loading)
        item.titleView.setText(item.analyzingText)
        startPlanLoading(item.statusIcon)
    }

    private fun bindPlanStepQueued(item: PlanStepItem) {
        item.indexView.visibility = View.VISIBLE
        item.statusIcon.visibility = View.GONE
        item.statusIcon.rotation = 0f
        item.titleView.setText(item.analyzingText)
    }

    private fun startPlanLoading(target: ImageView) {
        // Keeps a spin that is already running on the same icon, so it does not jump back to 0°.
        if (planLoadingAnimator?.target == target && planLoadingAnimator?.isRunning == true) return
        stopPlanLoading()
        target.rotation = 0f
        // One full turn every 800 ms, linear and repeating until stopPlanLoading.
        planLoadingAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 360f).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    private fun stopPlanLoading() {
        planLoadingAnimator?.cancel()
        (planLoadingAnimator?.target as? View)?.rotation = 0f
        planLoadingAnimator = null
    }

    /**
     * Builds a new list on each call; the order one to four is the index that updatePlanStepStates
     * compares against.
     */
    private fun planStepItems(): List<PlanStepItem> = listOf(
        PlanStepItem(binding.planStepOneIndex, binding.planStepOneStatusIcon, binding.planStepOneText, R.string.guide_step_plan_step_one, R.string.guide_step_plan_step_one_done),
        PlanStepItem(binding.planStepTwoIndex, binding.planStepTwoStatusIcon, binding.planStepTwoText, R.string.guide_step_plan_step_two, R.string.guide_step_plan_step_two_done),
        PlanStepItem(binding.planStepThreeIndex, binding.planStepThreeStatusIcon, binding.planStepThreeText, R.string.guide_step_plan_step_three, R.string.guide_step_plan_step_three_done),
        PlanStepItem(binding.planStepFourIndex, binding.planStepFourStatusIcon, binding.planStepFourText, R.string.guide_step_plan_step_four, R.string.guide_step_plan_step_four_done)
    )

    // 根据周期更新体重、周数、周变化率和目标日期文字
    private fun updateDurationTexts() {
        // 体重展示为斤
        binding.durationCurrentWeight.text = formatJin(selectedWeight * 2f)
        // Weights are stored in kg, so doubling converts them to jin.
        binding.durationTargetWeight.text = formatJin(selectedTargetWeight * 2f)

        // 周数
        binding.durationWeeksText.text = getString(R.string.guide_step_duration_weeks, selectedWeeks)

        // 周变化率：总变化斤数 / 周数；增重为正、减重为负
        binding.durationRateText.text = formatWeeklyRate()

        // 目标日期 = 当前日期 + 周数 * 7
        val cal = Calendar.getInstance()
        // Goal date is today plus weeks × 7 days; 2 weeks lands 14 days ahead and is shown as
        // month and day.
        cal.add(Calendar.DAY_OF_YEAR, selectedWeeks * 7)
        binding.durationGoalDate.text = GOAL_DATE_FORMAT.format(cal.time)
    }

    private fun formatJin(jin: Float): String {
        // Same rounding as formatKgLabel: 108.0 shows "108", while 108.6 keeps one decimal.
        val rounded = (kotlin.math.round(jin * 10f)) / 10f
        return if (kotlin.math.abs(rounded - rounded.toInt()) < 0.05f) {
            getString(R.string.guide_step_duration_jin_int, rounded.toInt())
        } else {
            getString(R.string.guide_step_duration_jin_decimal, rounded)
        }
    }

    private fun formatWeeklyRate(): String {
        // Example: 54 → 50 kg over 2 weeks gives (50 − 54) × 2 = −8 jin, or −4 per week. This
        // relies on selectedWeeks being positive.
        val totalChangeJin = (selectedTargetWeight - selectedWeight) * 2f
        val perWeek = totalChangeJin / selectedWeeks
        return when {
            // Changes within ±0.05 jin per week count as no change.
            perWeek > 0.05f -> getString(R.string.guide_step_duration_rate_gain, perWeek)
            perWeek < -0.05f -> getString(R.string.guide_step_duration_rate, perWeek)
            else -> getString(R.string.guide_step_duration_rate_zero)
        }
    }

    // 更新目标体重文字
    private fun updateTargetWeightText() {
        // Always shows one decimal (54 → "54.0") in the default locale.
        binding.targetWeightValueText.text = String.format("%.1f", selectedTargetWeight)
    }

    // 切换所选目标
    private fun selectGoal(goal: Int) {
        selectedGoal = goal
        updateGoalOptions()
    }

    private fun updateGoalOptions() {
        // Goal codes map to options: 1 lose, 2 gain, 3 keep; exactly one is marked selected, or
        // none for any other value.
        updateGoalOption(binding.goalLoseOption, binding.goalLoseText, binding.goalLoseSelected, selectedGoal == 1)
        updateGoalOption(binding.goalGainOption, binding.goalGainText, binding.goalGainSelected, selectedGoal == 2)
        updateGoalOption(binding.goalKeepOption, binding.goalKeepText, binding.goalKeepSelected, selectedGoal == 3)
    }

}
