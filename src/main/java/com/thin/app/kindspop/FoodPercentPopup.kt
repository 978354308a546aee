/*
 * Shows a centred dialog for editing a whole-number percentage, prefilled with the current value.
 * Confirm parses the field and passes only values from 1 to 100 to the callback; anything else
 * shows a toast and leaves the dialog open for correction.
 */
package com.thin.app.kindspop

import android.content.Context
import android.widget.EditText
import android.view.View

import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast

class FoodPercentPopup(
    context: Context,
    private val currentPercent: Int,
    private val onConfirm: (Int) -> Unit,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_food_percent

    override fun onCreate() {
        super.onCreate()
        val input = findViewById<EditText>(R.id.percentInput)
        input.setText(currentPercent.toString())
        input.setSelection(input.text.length)
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener {
            dismiss()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // Empty text, decimals such as "12.5" and out-of-range numbers such as "0" or "150"
            // fail here; "42" passes, and the dialog closes before the callback runs.
            val percent = input.text.toString().toIntOrNull()
            if (percent == null || percent !in 1..100) {
                val message = context.getString(R.string.food_result_percent_invalid)
                context.toast(message)
                return@setDebouncedClickListener
            }
            dismiss()
            onConfirm(percent)
        }
    }
}
