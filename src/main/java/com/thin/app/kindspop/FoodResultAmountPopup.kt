/*
 * Bottom sheet for editing a positive amount, with title and unit given as string resource IDs and
 * the value prefilled after rounding to two decimals. On valid input, save calls onSave and then
 * dismisses. Invalid input sets an error on the field and keeps the sheet open.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

import java.math.BigDecimal
import java.math.RoundingMode

class FoodResultAmountPopup(
    context: Context,
    private val title: Int,
    private val unit: Int,
    private val value: Double,
    private val onSave: (Double) -> Unit,
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_food_result_amount

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleText).setText(title)
        findViewById<TextView>(R.id.amountUnit).setText(unit)
        val input = findViewById<EditText>(R.id.amountInput)
        input.setText(formatFoodAmount(value))
        input.setSelection(input.text.length)
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.saveButton).setDebouncedClickListener {
            val nextValue = input.text.toString().toDoubleOrNull()
            if (nextValue == null || nextValue.isInfinite() || nextValue.isNaN() || nextValue <= 0 || nextValue > 1_000_000) {
                input.error = context.getString(R.string.food_result_invalid_amount)
                return@setDebouncedClickListener
            }
            onSave(nextValue)
            dismiss()
        }
    }
}

/**
 * Rounds half-up to two places and drops trailing zeros: 3.456 becomes "3.46", 2.50 becomes "2.5",
 * and 10.0 becomes "10" rather than scientific notation.
 */
fun formatFoodAmount(value: Double): String =
    BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
        .stripTrailingZeros().toPlainString()
