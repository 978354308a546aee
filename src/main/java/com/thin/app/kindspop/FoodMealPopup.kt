/*
 * Centered dialog for choosing a meal period among breakfast, lunch, dinner and snack. Every
 * option is bound by the same helper. It highlights the option that matches the current meal and,
 * on tap, closes the dialog and reports the chosen type.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.camera.FoodMealType
import com.thin.app.core.common.ext.setDebouncedClickListener

/**
 * @Description 饮食餐段选择弹窗。
 */
class FoodMealPopup(
    context: Context,
    private val currentMeal: FoodMealType,
    private val onSelect: (FoodMealType) -> Unit,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_food_meal

    override fun onCreate() {
        super.onCreate()
        bindOption(R.id.breakfastOption, FoodMealType.BREAKFAST)
        bindOption(R.id.lunchOption, FoodMealType.LUNCH)
        bindOption(R.id.dinnerOption, FoodMealType.DINNER)
        bindOption(R.id.snackOption, FoodMealType.SNACK)
    }

    /**
     * The option equal to currentMeal gets the selected background and brand color, and the others
     * get the normal background and black text. Tapping the option that is already selected still
     * calls onSelect with the same type.
     */
    private fun bindOption(viewId: Int, mealType: FoodMealType) {
        val view = findViewById<TextView>(viewId)
        val selected = mealType == currentMeal
        view.setBackgroundResource(
            if (selected) {
                R.drawable.bg_guide_option_selected
            } else {
                R.drawable.bg_guide_option_normal
            },
        )
        view.setTextColor(context.getColor(if (selected) R.color.brand_primary else android.R.color.black))
        view.setDebouncedClickListener {
            dismiss()
            onSelect(mealType)
        }
    }
}
