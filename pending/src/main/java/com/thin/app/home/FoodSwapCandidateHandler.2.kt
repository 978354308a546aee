/*
 * Applies a chosen candidate to one food. A food without a positive id only triggers a toast.
 * Custom recipes go through swapCustomFood with the demand text, and other recipes go through
 * applyNewRecipeFoodReplacement, which does not receive the demand.
 */
package com.thin.app.home

import com.thin.app.core.common.toast
import com.thin.app.kindspop.RecipeSwapCandidate

/** Apply one food replacement candidate. */
private class FoodSwapCandidateHandler(
    private val food: RecipeFoodData,
    private val activity: RecipeDetailActivity
) : (RecipeSwapCandidate, String) -> Unit {
    override fun invoke(candidate: RecipeSwapCandidate, demand: String) {
        if (food.id <= 0) {
            activity.toast("食谱接口未返回餐食物 ID，暂时无法替换")
        } else if (activity.recipe.type == "custom") {
            activity.swapCustomFood(food, candidate, demand)
        } else {
            activity.applyNewRecipeFoodReplacement(food, candidate)
        }
    }
}
