/*
 * Shows a bottom popup listing the four meal types, with the current meal's option highlighted and
 * the others given a transparent background. Tapping any option reports it through onSelect and
 * closes the popup, while the close button only dismisses without a selection.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.thin.app.R
import com.thin.app.camera.FoodMealType
import com.thin.app.core.common.ext.setDebouncedClickListener

internal class FoodCollectionMealPopup(
    context: Context,
    private val currentMeal: FoodMealType,
    private val onSelect: (FoodMealType) -> Unit,
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_food_collection_meal

    override fun onCreate() {
        super.onCreate()
        bindOption(R.id.breakfastOption, FoodMealType.BREAKFAST)
        bindOption(R.id.lunchOption, FoodMealType.LUNCH)
        bindOption(R.id.dinnerOption, FoodMealType.DINNER)
        bindOption(R.id.snackOption, FoodMealType.SNACK)
        findViewById<View>(R.id.closeButton).setDebouncedClickListener {
            dismiss()
        }
    }

    private fun bindOption(id: Int, mealType: FoodMealType) {
        findViewById<TextView>(id).apply {
            setBackgroundResource(
                if (mealType == currentMeal) {
                    R.drawable.bg_food_collection_meal_selected
                } else {
                    android.R.color.transparent
                }
            )
            setDebouncedClickListener {
                // onSelect runs before dismiss, and it is called even when the chosen meal equals
                // currentMeal.
                onSelect(mealType)
                dismiss()
            }
        }
    }
}
