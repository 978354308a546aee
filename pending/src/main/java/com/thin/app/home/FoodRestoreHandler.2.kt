/*
 * Restores one replaced food by id and shows a toast instead when the id is not positive. Custom
 * recipes are routed to restoreCustomFood and all others to restoreNewRecipeFoodLocally.
 */
package com.thin.app.home

import com.thin.app.core.common.toast

/** Restore a replaced food. */
private class FoodRestoreHandler(
    private val food: RecipeFoodData,
    private val activity: RecipeDetailActivity
) : () -> Unit {
    override fun invoke() {
        if (food.id <= 0) {
            activity.toast("食谱接口未返回餐食物 ID，暂时无法恢复")
        } else if (activity.recipe.type == "custom") {
            activity.restoreCustomFood(food.id)
        } else {
            activity.restoreNewRecipeFoodLocally(food.id)
        }
    }
}
