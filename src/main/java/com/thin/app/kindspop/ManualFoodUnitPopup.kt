/*
 * Bottom sheet listing the manual-food units (gram, serving, piece, pack), with the current unit
 * highlighted. Tapping a unit hands its label to onSelect and closes the sheet; the close button
 * only closes it.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

internal class ManualFoodUnitPopup(
    context: Context,
    private val selectedUnit: String,
    private val onSelect: (String) -> Unit,
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_manual_food_unit

    override fun onCreate() {
        super.onCreate()
        bindOption(R.id.gramOption)
        bindOption(R.id.portionOption)
        bindOption(R.id.pieceOption)
        bindOption(R.id.packOption)
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
    }

    private fun bindOption(id: Int) {
        findViewById<TextView>(id).apply {
            val unit = text.toString()
            setBackgroundResource(
                if (unit == selectedUnit) {
                    R.drawable.bg_food_collection_meal_selected
                } else {
                    android.R.color.transparent
                }
            )
            setDebouncedClickListener {
                onSelect(unit)
                dismiss()
            }
        }
    }
}
