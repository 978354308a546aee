/*
 * Bottom popup for picking one of four meal types, starting from the caller's current meal.
 * Tapping an option only changes the local selection and repaints every option. The choice reaches
 * the caller through onSave only when save is tapped, and the popup then dismisses. Close
 * dismisses without calling onSave, so the pick is dropped.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView

import com.thin.app.R
import com.thin.app.camera.FoodMealType
import com.thin.app.core.common.ext.setDebouncedClickListener

/**
 * 餐别选择弹窗。
 */
class FoodResultMealPopup(
    context: Context,
    currentMeal: FoodMealType,
    private val onSave: (FoodMealType) -> Unit
) : FoodResultBottomPopup(context) {

    /**
     * Holds the pending choice between option taps; it lives only as long as this popup instance.
     */
    private var selected = currentMeal

    override fun getImplLayoutId(): Int = R.layout.popup_food_result_meal

    override fun onCreate() {
        super.onCreate()

        bindOption(R.id.breakfastOption, FoodMealType.BREAKFAST)
        bindOption(R.id.lunchOption, FoodMealType.LUNCH)
        bindOption(R.id.dinnerOption, FoodMealType.DINNER)
        bindOption(R.id.snackOption, FoodMealType.SNACK)

        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.saveButton).setDebouncedClickListener {
            onSave(selected)
            dismiss()
        }

        // Initial paint, so the meal passed in is highlighted before any tap.
        renderOptions()
    }

    /**
     * The view id and meal type passed here must match the pairs in renderOptions, or a tap would
     * highlight a different option.
     */
    private fun bindOption(viewId: Int, mealType: FoodMealType) {
        findViewById<View>(viewId).setDebouncedClickListener {
            selected = mealType
            renderOptions()
        }
    }

    /**
     * Repaints all four options on every change so exactly one looks selected; for example,
     * switching from LUNCH to DINNER sets lunch back to the normal background and black text.
     */
    private fun renderOptions() {
        val options = listOf(
            R.id.breakfastOption to FoodMealType.BREAKFAST,
            R.id.lunchOption to FoodMealType.LUNCH,
            R.id.dinnerOption to FoodMealType.DINNER,
            R.id.snackOption to FoodMealType.SNACK
        )
        options.forEach { (id, type) ->
            val view = findViewById<TextView>(id)
            val isSelected = type == selected
            // 选中态：选中背景 + 品牌色文字
            view.setBackgroundResource(
                if (isSelected) R.drawable.bg_guide_option_selected
                else R.drawable.bg_food_result_meal_normal
            )
            view.setTextColor(
                context.getColor(if (isSelected) R.color.brand_primary else android.R.color.black)
            )
        }
    }
}
