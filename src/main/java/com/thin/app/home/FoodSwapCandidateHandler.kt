/*
 * Forwards a chosen swap candidate and its demand to the activity's swapFood for this food, or
 * only shows a toast when the food ID is not positive.
 */
package com.thin.app.home

import com.thin.app.core.common.toast
import com.thin.app.kindspop.RecipeSwapCandidate

class FoodSwapCandidateHandler(
    private val food: RecipeFoodData,
    private val activity: GeneratedRecipeActivity,
) : (RecipeSwapCandidate, String) -> Unit {
    override fun invoke(candidate: RecipeSwapCandidate, demand: String) {
        if (food.id <= 0) {
            activity.toast("食谱接口未返回餐食物 ID，暂时无法替换")
        } else {
            activity.swapFood(food, candidate, demand)
        }
    }
}
