/*
 * Bottom popup that reads a whole-number amount, checks it against an inclusive range and can also
 * let the user pick a beverage from a second popup. All wiring happens in onCreate: a local
 * selected index is shared by the row display, the picker callback and the confirm handler.
 * Confirm turns the index into a beverage id and hands the value and id to onConfirm through
 * dismissWith.
 */
package com.thin.app.kindspop

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.water.WaterBeverageOption
import com.thin.app.water.WaterRecordBeveragePopup
import com.thin.app.water.loadWaterIcon

internal class WaterInputPopup(
    context: Context,
    private val title: String,
    private val hint: String,
    private val minValue: Int,
    private val maxValue: Int,
    private val invalidMessage: String,
    private val unit: String,
    private val initialValue: Int? = null,
    private val beverageOptions: List<WaterBeverageOption> = emptyList(),
    private val onConfirm: (Int, String?) -> Unit
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_water_input

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleText).text = title
        findViewById<TextView>(R.id.unitText).text = unit

        val input = findViewById<EditText>(R.id.amountInput)
        val beverageInput = findViewById<View>(R.id.beverageInput)
        // Captured by showSelection, the picker callback and the confirm handler; it starts at 0,
        // so the first option is the default.
        var selectedBeverageIndex = 0
        beverageInput.visibility = if (beverageOptions.isEmpty()) View.GONE else View.VISIBLE
        if (beverageOptions.isNotEmpty()) {
            val beverageIcon = findViewById<ImageView>(R.id.beverageInputIcon)
            val beverageName = findViewById<TextView>(R.id.beverageInputName)

            // Indexes beverageOptions directly, which is only reached inside the non-empty branch.
            fun showSelection() {
                val option = beverageOptions[selectedBeverageIndex]
                beverageIcon.loadWaterIcon(option.iconUrl)
                beverageName.text = option.name
                beverageInput.contentDescription =
                    context.getString(R.string.water_beverage_pick_current, option.name)
            }

            showSelection()
            beverageInput.setDebouncedClickListener {
                // Hides the soft keyboard and drops focus from the amount field before the picker
                // opens.
                context.getSystemService(InputMethodManager::class.java)
                    ?.hideSoftInputFromWindow(input.windowToken, 0)
                input.clearFocus()
                val popup = WaterRecordBeveragePopup(
                    context = context,
                    options = beverageOptions,
                    selectedPosition = selectedBeverageIndex
                ) { selectedIndex ->
                    selectedBeverageIndex = selectedIndex
                    showSelection()
                }
                ShowPopUtils.showBottom(
                    context = context,
                    popupView = popup
                )
            }
        }
        input.hint = hint
        // Limits typing to as many characters as maxValue has digits, e.g. maxValue 5000 allows 4,
        // so 9999 can still be typed and is rejected only on confirm.
        input.filters = arrayOf(InputFilter.LengthFilter(maxValue.toString().length))
        if (initialValue != null) {
            input.setText(initialValue.toString())
            // Selecting the prefilled text lets the first keystroke replace it.
            input.selectAll()
        }

        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // Empty or non-numeric text gives null; null and out-of-range values both show
            // invalidMessage and keep the popup open.
            val value = input.text.toString().toIntOrNull()
            if (value == null || value !in minValue..maxValue) {
                context.toast(invalidMessage)
                return@setDebouncedClickListener
            }
            // With no beverage options, getOrNull yields a null id.
            val beverageId = beverageOptions.getOrNull(selectedBeverageIndex)?.id
            dismissWith { onConfirm(value, beverageId) }
        }
    }
}
