/*
 * Drives the final part of the guide flow. It saves the user's slim plan to the server, derives
 * the daily calorie and macro targets from it, asks the recipe service for a custom recipe, and
 * then either opens the generated recipe for review or moves on to the exclusive plan step. The
 * submittingPlan flag guards both network flows so only one runs at a time. The generated recipe
 * is kept in generatedCustomRecipe so finishCustomRecipeSetup can later confirm it against the
 * user's current active plan.
 */
package com.thin.app.guide

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.home.CustomRecipeGenerateRequest
import com.thin.app.home.CustomRecipePayload
import com.thin.app.home.GeneratedRecipeActivity
import com.thin.app.home.RecipeChangedEvent
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanTargets
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GuideActivity : BaseActivity<ActivityGuideBinding>() {
    private var selectedGoal: Int = 1
    private var nutritionSelections: GuideNutritionSelections = GuideNutritionSelections()
    private var generatedCustomRecipe: CustomRecipePayload? = null
    private var customRecipeRequestId: String? = null
    private var manualCalorieTarget: Int? = null
    /**
     * Set before any network work starts and cleared on every path that hands control back to the
     * user, so a repeated tap cannot start a second save or generation.
     */
    private var submittingPlan = false
    private var recipeGeneratingAnimator: ValueAnimator? = null
    /**
     * Read after generation to work out how long the generating animation has already been on
     * screen.
     */
    private var recipeGeneratingStartedAt: Long = 0L
    private lateinit var generatedRecipeLauncher: ActivityResultLauncher<Intent>

    /**
     * Runs in two network stages: save the profile, then generate the recipe. A Failure at either
     * stage goes to restoreAfterCustomRecipeGenerationFailure with the server message, or with a
     * fallback text when that message is blank. A result that is neither Success nor Failure
     * simply ends the coroutine.
     */
    private fun generateCustomRecipeForReview() {
        if (submittingPlan) return
        submittingPlan = true
        // Cleared first so a stale recipe from an earlier attempt cannot be confirmed while this
        // one is in flight.
        generatedCustomRecipe = null
        binding.continueButton.isEnabled = false
        binding.exclusiveGuidePayButton.isEnabled = false
        showRecipeGeneratingStep()
        val profile = currentProfile().copy(updatedAt = System.currentTimeMillis())

        lifecycleScope.launch {
            val saveResult = planRepository.saveSlimPlan(profile, GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections))
            if (saveResult !is NetworkResult.Success) {
                if (saveResult is NetworkResult.Failure) {
                    restoreAfterCustomRecipeGenerationFailure(
                        saveResult.message
                            .takeIf { it.isNotBlank() }
                            ?: getString(R.string.guide_plan_save_failed)
                    )
                }
                return@launch
            }
            // The server's normalized profile replaces the local one from here on. It is what gets
            // stored locally, copied into the session's height and gender, and evaluated for
            // targets.
            val normalizedProfile = saveResult.data
            PlanStore.save(this@GuideActivity, normalizedProfile)
            SessionManager.get().currentSession()?.let { old ->
                SessionManager.get().save(old.copy(heightCm = normalizedProfile.heightCm, gender = PlanMapper.apiGender(normalizedProfile.sex)))
            }

            val plan = PlanRules.evaluate(normalizedProfile)
            // A manually chosen calorie target overrides the computed daily budget. The request's
            // customTarget flag records which of the two was used.
            val targetKcal = manualCalorieTarget ?: plan.dailyBudgetKcal
            // Percent of calories is converted to grams at 4 kcal/g for protein and carbs and 9
            // kcal/g for fat. For example, 1500 kcal at 30% protein gives 1500*30/100/4 = 112.5 g,
            // and 25% fat gives 1500*25/100/9 ≈ 41.7 g.
            val proteinG = targetKcal * plan.proteinPercent / 100.0 / 4.0
            val fatG = targetKcal * plan.fatPercent / 100.0 / 9.0
            val carbG = targetKcal * plan.carbPercent / 100.0 / 4.0
            val planStartDate = PlanMapper.todayDate()
            // Reuse the earlier request id, creating one on first use.
            val requestId = customRecipeRequestId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().also {
                customRecipeRequestId = it
            }
            val generateResult = recipeRepository.generate(
                CustomRecipeGenerateRequest(
                    targetKcal = targetKcal,
                    proteinG = proteinG,
                    fatG = fatG,
                    carbG = carbG,
                    days = plan.totalDays,
                    planStartDate = planStartDate,
                    dietPreference = GuideNutritionPlanRules.dietPreferenceApiValue(nutritionSelections.dietPreference),
                    foodAllergens = GuideNutritionPlanRules.foodAllergensApiValue(nutritionSelections),
                    mealsPerDay = nutritionSelections.mealsPerDay,
                    mealScenarios = GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections),
                    clientRequestId = requestId,
                    customTarget = manualCalorieTarget != null
                )
            )
            if (generateResult !is NetworkResult.Success) {
                if (generateResult is NetworkResult.Failure) {
                    restoreAfterCustomRecipeGenerationFailure(
                        generateResult.message
                            .takeIf { it.isNotBlank() }
                            ?: "定制食谱生成失败，请重试"
                    )
                }
                return@launch
            }
            // Targets and the manual calorie override are persisted only after generation
            // succeeds. A failed generation therefore leaves the previously stored targets
            // untouched.
            PlanTargetStore.save(this@GuideActivity, PlanTargets(targetKcal, plan.waterMl, plan.steps))
            manualCalorieTarget?.let { newTarget ->
                SessionManager.get().currentSession()?.let { session ->
                    SessionManager.get().save(session.copy(customRecipeCalorieTarget = newTarget))
                }
            }
            generatedCustomRecipe = generateResult.data
            // Notifies bus subscribers that the recipe changed before the screen finishes its
            // animation.
            EventBusExtend.postToBus(RecipeChangedEvent())
            // Keep the generating step on screen for at least four seconds.
            val elapsed = SystemClock.elapsedRealtime() - recipeGeneratingStartedAt
            // With 2500 ms already elapsed the coroutine waits 1500 ms more. At 5000 ms the value
            // is clamped to 0, so there is no wait.
            val remainingMillis = (4000L - elapsed).coerceAtLeast(0L)
            delay(remainingMillis)
            recipeGeneratingAnimator?.cancel()
            // The animator is cancelled first so it cannot overwrite the forced 100% progress. The
            // 300 ms pause lets the full bar show before the screen moves on.
            renderRecipeGeneratingProgress(100)
            delay(300L)
            submittingPlan = false
            binding.continueButton.isEnabled = true
            binding.exclusiveGuidePayButton.isEnabled = true
            // In restart mode the recipe opens in GeneratedRecipeActivity through the result
            // launcher. Otherwise the generating panel is hidden and the guide continues to the
            // exclusive plan step.
            if (restartCustomRecipe) {
                generatedRecipeLauncher.launch(
                    GeneratedRecipeActivity.intent(
                        this@GuideActivity,
                        generateResult.data.id,
                        plan.tdee,
                        targetKcal,
                        selectedGoal,
                        nutritionSelections.mealsPerDay,
                        GuideNutritionPlanRules.dietPreferenceApiValue(nutritionSelections.dietPreference),
                        GuideNutritionPlanRules.foodAllergensApiValue(nutritionSelections),
                        GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections)
                    )
                )
            } else {
                binding.recipeGeneratingContainer.visibility = View.GONE
                showExclusivePlanStep()
            }
        }
    }

    /**
     * Confirms the generated recipe against the user's current plan. The recipe must exist and
     * have a positive id, because an id of 0 or less is rejected with a toast before any request
     * is made.
     */
    private fun finishCustomRecipeSetup() {
        if (submittingPlan) return
        val generatedRecipe = generatedCustomRecipe
        if (generatedRecipe == null || generatedRecipe.id <= 0) {
            toast(getString(R.string.recipe_plan_generated_id_missing))
            return
        }
        submittingPlan = true
        showLoading(getString(R.string.recipe_plan_status_loading))
        lifecycleScope.launch {
            val currentPlanResult = recipeRepository.currentRecipePlan()
            if (currentPlanResult is NetworkResult.Success) {
                hideLoading()
                submittingPlan = false
                // A plan counts as current only when the response reports one and its isActive
                // equals 1. Otherwise currentPlan is null.
                val currentPlan = currentPlanResult.data.takeIf {
                    it.hasPlan && it.plan?.isActive == 1
                }?.plan
                if (!restartCustomRecipe) {
                    // Outside restart mode the switch happens directly, and the call is told
                    // whether an active plan already exists.
                    switchToGeneratedCustomRecipe(generatedRecipe, currentPlan != null)
                    return@launch
                }
                // No confirmation is needed when there is no active plan, when the active plan is
                // not a custom recipe, or when it already uses this generated recipe. Only
                // replacing a different custom recipe asks the user first.
                if (currentPlan == null || currentPlan.recipeType != "custom" || currentPlan.recipeId == generatedRecipe.id) {
                    completeCustomRecipeFlow()
                } else {
                    ShowPopUtils.showRecipeSwitchConfirm(this@GuideActivity) {
                        switchToGeneratedCustomRecipe(generatedRecipe)
                    }
                }
            } else if (currentPlanResult is NetworkResult.Failure) {
                hideLoading()
                submittingPlan = false
                toast(currentPlanResult.message)
            }
        }
    }

    companion object {
        private const val EXTRA_PLAN_ENTRY = "extra_plan_entry"
        private const val EXTRA_RESTART_CUSTOM_RECIPE = "extra_restart_custom_recipe"

        fun intent(context: Context): Intent = Intent(context, GuideActivity::class.java)

        /**
         * Marks the guide as entered from the plan.
         */
        fun planIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
        }

        /**
         * Sets both the plan-entry and restart-custom-recipe extras, so the guide is opened to
         * redo the custom recipe.
         */
        fun customRecipeIntent(context: Context): Intent {
            return Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
                .putExtra(EXTRA_RESTART_CUSTOM_RECIPE, true)
        }
    }
}
