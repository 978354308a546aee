/*
 * Restores this food through the activity by its ID, showing a toast instead when the ID is not
 * positive.
 */
package com.thin.app.home

import com.thin.app.core.common.toast

class FoodRestoreHandler(
    private val food: RecipeFoodData,
    private val activity: GeneratedRecipeActivity,
) : () -> Unit {
    override fun invoke() {
        if (food.id <= 0) {
            activity.toast("食谱接口未返回餐食物 ID，暂时无法恢复")
        } else {
            activity.restoreFood(food.id)
        }
    }
}
