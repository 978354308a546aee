/*
 * Opens a bottom popup to edit a food's name or calorie label, starting from its saved edit or
 * else its shown text, style and color, then stores and applies the result.
 */
package com.thin.app.diet

import android.widget.TextView

import com.thin.app.databinding.ItemDietDiaryFoodBinding
import com.thin.app.kindspop.ShowPopUtils

private class FoodLabelClickHandler(
    private val item: ItemDietDiaryFoodBinding,
    private val nameKey: String,
    private val kcalKey: String,
    private val activity: DietDiaryActivity
) : (TextView) -> Unit {
    override fun invoke(label: TextView) {
        // Any label that is not the name label uses the calorie key.
        val editKey = when (label) {
            item.foodName -> nameKey
            else -> kcalKey
        }
        val content = activity.foodLabelEdits[editKey] ?: DiaryText(
            content = label.text.toString(),
            isBold = label === item.foodName,
            color = label.currentTextColor
        )
        ShowPopUtils.showBottom(
            activity,
            DiaryTextPopup(activity, content) { updated ->
                if (updated != content) activity.markEditorChanged()
                activity.foodLabelEdits[editKey] = updated
                activity.applyFoodLabel(label, updated)
            },
            false
        )
    }
}
