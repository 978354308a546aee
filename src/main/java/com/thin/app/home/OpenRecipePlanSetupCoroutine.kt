/*
 * Checks the user's current recipe plan before making this recipe the plan, with a loading
 * indicator shown until the request returns. An active plan for this same custom recipe only marks
 * the button as set. Any other active plan needs switch confirmation first, and no active plan
 * submits directly.
 */
package com.thin.app.home

import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.kindspop.ShowPopUtils

internal suspend fun GeneratedRecipeActivity.openRecipePlanSetupCoroutine(payload: CustomRecipePayload, startAt: Long) {
    showLoading(getString(com.thin.app.R.string.recipe_plan_status_loading))
    when (val planResult = repository.currentRecipePlan()) {
        is NetworkResult.Success -> {
            hideLoading()
            // A plan counts only when hasPlan is true and isActive equals 1, so an inactive plan
            // falls to the else branch.
            val activePlan = planResult.data.plan?.takeIf { planResult.data.hasPlan && it.isActive == 1 }
            when {
                activePlan != null && activePlan.recipeId == payload.id && activePlan.recipeType == "custom" -> {
                    binding.setRecipeButton.setText(com.thin.app.R.string.recipe_detail_plan_set)
                    toast(getString(com.thin.app.R.string.recipe_detail_plan_set_message))
                }
                activePlan != null -> {
                    // Submission with replaceExisting true happens only inside the confirm
                    // callback.
                    ShowPopUtils.showRecipeSwitchConfirm(this@openRecipePlanSetupCoroutine) {
                        submitRecipePlan(payload, startAt, replaceExisting = true)
                    }
                }
                else -> submitRecipePlan(payload, startAt, replaceExisting = false)
            }
        }
        is NetworkResult.Failure -> {
            hideLoading()
            toast(planResult.message)
        }
    }
}
