/*
 * Hides a food from the print view: it adds the food's id to the excluded ids for its date, clears
 * the selection if it was this food, refreshes print visibility and marks the editor changed.
 */
package com.thin.app.diet

private class ExcludeFoodFromPrintAction(
    private val view: FoodEditSelectionView,
    private val activity: DietDiaryActivity,
    private val food: DietDiaryFood
) : () -> Unit {
    override fun invoke() {
        view.visibility = android.view.View.GONE
        activity.excludedPrintFoods[food.date] =
            activity.excludedPrintFoods[food.date].orEmpty() + food.recordId
        if (activity.selectedFoodId == food.recordId) activity.selectedFoodId = null
        activity.updatePrintFoodVisibility()
        activity.markEditorChanged()
    }
}
