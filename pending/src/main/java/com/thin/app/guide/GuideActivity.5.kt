/*
 * Saves the profile from currentProfile() as a slim plan, then either finishes or makes sure a
 * recipe plan exists before finishing the guide. submitPlan saves the plan, stores it and its
 * evaluated targets locally, updates the session and posts PlanChangedEvent. When the launch is
 * not a plan entry, it calls ensureInitialGuideRecipePlan, which reuses an active recipe plan or
 * generates a custom recipe and sets it as the plan. switchToGeneratedCustomRecipe sets an already
 * generated recipe as the plan. Both network flows share the submittingPlan guard, and every
 * result branch hides loading and clears the guard.
 */
package com.thin.app.guide

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.home.CustomRecipeGenerateRequest
import com.thin.app.home.CustomRecipePayload
import com.thin.app.home.RecipeChangedEvent
import com.thin.app.home.RecipePlanPayload
import com.thin.app.plan.PlanChangedEvent
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanTargets
import java.util.UUID
import kotlinx.coroutines.launch

class GuideActivity : BaseActivity<ActivityGuideBinding>() {
    /**
     * Shared by submitPlan and switchToGeneratedCustomRecipe. It is set before the coroutine
     * starts and cleared in each result branch, so a repeated tap while a request is pending
     * returns early.
     */
    private var submittingPlan = false
    private var nutritionSelections = GuideNutritionSelections()
    /**
     * Stays empty until the first generation attempt, then holds one UUID for the activity's
     * lifetime. A retry after a failed set-plan step therefore sends the same requestId instead of
     * a new one.
     */
    private var customRecipeRequestId: String = ""

    companion object {
        /**
         * planIntent and customRecipeIntent both set this extra, and customRecipeIntent also sets
         * EXTRA_RESTART_CUSTOM_RECIPE. intent() sets neither.
         */
        private const val EXTRA_PLAN_ENTRY = "extra_plan_entry"
        private const val EXTRA_RESTART_CUSTOM_RECIPE = "extra_restart_custom_recipe"

        fun intent(context: Context): Intent =
            Intent(context, GuideActivity::class.java)

        fun planIntent(context: Context): Intent =
            Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)

        fun customRecipeIntent(context: Context): Intent =
            Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
                .putExtra(EXTRA_RESTART_CUSTOM_RECIPE, true)
    }

    internal fun switchToGeneratedCustomRecipe(
        generatedRecipe: CustomRecipePayload,
        replaceExisting: Boolean
    ) {
        // Ignores the call while a save or switch is already running, so the same recipe is never
        // submitted twice in parallel.
        if (submittingPlan) return
        submittingPlan = true
        showLoading(getString(R.string.guide_plan_saving))
        lifecycleScope.launch {
            // A blank startDate on the generated recipe falls back to today. replaceExisting is
            // passed through unchanged from the caller.
            when (val result = getRecipeRepository().setRecipePlan(
                recipeId = generatedRecipe.id,
                planType = "custom",
                startDate = generatedRecipe.startDate.ifBlank { PlanMapper.todayDate() },
                replaceExisting = replaceExisting
            )) {
                is NetworkResult.Success -> {
                    hideLoading()
                    submittingPlan = false
                    // Posts the new plan's date and calorie target, then closes the activity.
                    completeCustomRecipeFlow(result.data)
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    submittingPlan = false
                    // On failure the activity stays open and the server message is formatted into
                    // the error string.
                    toast(getString(R.string.recipe_plan_switch_failed, result.message))
                }
            }
        }
    }

    /**
     * With the default null plan, the posted RecipeChangedEvent carries null for both the date and
     * the calorie value.
     */
    private fun completeCustomRecipeFlow(plan: RecipePlanPayload? = null) {
        EventBusExtend.postToBus(
            RecipeChangedEvent(
                plan?.targetDate,
                plan?.calorieTarget
            )
        )
        finish()
    }

    private fun submitPlan() {
        if (submittingPlan) return
        submittingPlan = true
        // Both buttons stay disabled on success paths because those paths finish the activity.
        // Only the two failure branches re-enable them.
        binding.continueButton.isEnabled = false
        binding.exclusiveGuidePayButton.isEnabled = false
        showLoading(getString(R.string.guide_plan_saving))

        // Stamps the profile with the current time before sending it.
        val slimProfile = currentProfile().copy(
            clientUpdatedAt = System.currentTimeMillis()
        )
        lifecycleScope.launch {
            val planResult = getPlanRepository().saveSlimPlan(
                slimProfile,
                GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections)
            )
            when (planResult) {
                is NetworkResult.Success -> {
                    // The profile returned by the server, not the local copy, is stored and used
                    // for everything that follows.
                    PlanStore.save(this@GuideActivity, planResult.data)
                    // The session is updated only when one exists, copying height and gender from
                    // the response.
                    SessionManager.get().currentSession()?.let { session ->
                        SessionManager.get().save(
                            session.copy(
                                heightCm = planResult.data.heightCm,
                                gender = PlanMapper.apiGender(planResult.data.sex)
                            )
                        )
                    }
                    // Local targets are recomputed from the saved profile, so they match what the
                    // server accepted.
                    val evaluation = PlanRules.evaluate(planResult.data)
                    PlanTargetStore.save(
                        this@GuideActivity,
                        PlanTargets(
                            dailyBudgetKcal = evaluation.dailyBudgetKcal,
                            waterMl = evaluation.waterMl,
                            steps = evaluation.steps
                        )
                    )
                    EventBusExtend.postToBus(PlanChangedEvent())
                    // Plan-entry launches end here and never query or create a recipe plan.
                    if (isPlanEntry()) {
                        hideLoading()
                        submittingPlan = false
                        finish()
                        return@launch
                    }
                    // Runs only for non-plan-entry launches, after the profile has already been
                    // saved. A failure here leaves the saved plan in place and lets the user
                    // retry.
                    when (val recipeResult = ensureInitialGuideRecipePlan(planResult.data)) {
                        is NetworkResult.Success -> {
                            hideLoading()
                            submittingPlan = false
                            EventBusExtend.postToBus(
                                RecipeChangedEvent(
                                    targetDate = recipeResult.data?.targetDate,
                                    calorieBudget = recipeResult.data?.calorieTarget
                                )
                            )
                            finishGuide()
                        }
                        is NetworkResult.Failure -> {
                            hideLoading()
                            submittingPlan = false
                            binding.continueButton.isEnabled = true
                            binding.exclusiveGuidePayButton.isEnabled = true
                            // A blank server message is replaced by the formatted switch-failed
                            // text.
                            toast(recipeResult.message.ifBlank {
                                getString(R.string.recipe_plan_switch_failed, "请重试")
                            })
                        }
                    }
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    submittingPlan = false
                    binding.continueButton.isEnabled = true
                    binding.exclusiveGuidePayButton.isEnabled = true
                    // A failed profile save changes nothing locally and posts no events.
                    toast(planResult.message.ifBlank { getString(R.string.guide_plan_save_failed) })
                }
            }
        }
    }

    // Returns the active recipe plan, or generates a custom recipe and applies it as the plan.
    private suspend fun ensureInitialGuideRecipePlan(
        profile: PlanProfile
    ): NetworkResult<RecipePlanPayload> {
        val repository = getRecipeRepository()
        // If the current-plan query fails, that failure is returned directly and no recipe is
        // generated.
        when (val currentPlanResult = repository.currentRecipePlan()) {
            is NetworkResult.Success -> {
                // A plan counts only when hasPlan is true and isActive equals 1. For example,
                // hasPlan true with isActive 0 falls through and generates a new recipe.
                val activePlan = currentPlanResult.data.plan
                    ?.takeIf { currentPlanResult.data.hasPlan && it.isActive == 1 }
                if (activePlan != null) {
                    return NetworkResult.Success(activePlan)
                }
            }
            is NetworkResult.Failure -> return currentPlanResult
        }

        // The evaluation supplies the daily kcal, the macro grams and the plan length in days for
        // the request.
        val planResult = PlanRules.evaluate(profile)
        // The id is created once and kept, so repeated submissions reuse it.
        if (customRecipeRequestId.isBlank()) {
            customRecipeRequestId = UUID.randomUUID().toString()
        }
        val generatedResult = getRecipeRepository().generate(
            CustomRecipeGenerateRequest(
                dailyKcal = planResult.dailyBudgetKcal,
                proteinGram = planResult.proteinGram,
                fatGram = planResult.fatGram,
                carbGram = planResult.carbGram,
                planDays = planResult.totalDays,
                startDate = PlanMapper.todayDate(),
                dietPreference = GuideNutritionPlanRules.dietPreferenceApiValue(
                    nutritionSelections.dietPreference
                ),
                allergens = GuideNutritionPlanRules.foodAllergensApiValue(
                    nutritionSelections
                ),
                mealsPerDay = nutritionSelections.mealsPerDay,
                mealScenarios = GuideNutritionPlanRules.mealScenariosApiValue(
                    nutritionSelections
                ),
                requestId = customRecipeRequestId
            )
        )
        return when (generatedResult) {
            is NetworkResult.Success -> {
                val generatedRecipe = generatedResult.data
                // An id of zero or below counts as missing, and the flow stops before any plan is
                // set.
                if (generatedRecipe.id <= 0) {
                    return NetworkResult.Failure(getString(R.string.recipe_plan_generated_id_missing))
                }
                // replaceExisting is false because this point is reached only when no active plan
                // was found.
                getRecipeRepository().setRecipePlan(
                    recipeId = generatedRecipe.id,
                    planType = "custom",
                    startDate = generatedRecipe.startDate.ifBlank { PlanMapper.todayDate() },
                    replaceExisting = false
                )
            }
            is NetworkResult.Failure -> generatedResult
        }
    }

}
