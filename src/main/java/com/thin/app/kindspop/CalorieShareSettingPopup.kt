/*
 * Shows a centered popup that either confirms unbinding or edits one short text value, depending
 * on the mode. onCreate takes one of two branches. In UNBIND mode it shows fixed text and hides
 * the input. In the other modes it shows the input, prefills it with initialValue and selects all
 * of it. configureButton gives each button a primary or secondary look and a debounced click
 * action. onConfirm gets an empty string for unbind, or the trimmed value once it passes the blank
 * and length checks, and it is passed to dismissWith so it runs as part of closing.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast

class CalorieShareSettingPopup(
    context: Context,
    private val mode: CalorieShareSettingPopupMode,
    private val initialValue: String = "",
    private val onConfirm: (String) -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_calorie_share_setting

    override fun onCreate() {
        super.onCreate()

        val titleText = findViewById<TextView>(R.id.titleText)
        val contentText = findViewById<TextView>(R.id.contentText)
        val valueInput = findViewById<EditText>(R.id.valueInput)
        val leftButton = findViewById<TextView>(R.id.leftButton)
        val rightButton = findViewById<TextView>(R.id.rightButton)

        titleText.setText(mode.titleRes)

        // In UNBIND mode confirm sits on the left and cancel on the right, the reverse of the edit
        // modes, and the early return skips all input setup.
        if (mode == CalorieShareSettingPopupMode.UNBIND) {
            contentText.visibility = View.VISIBLE
            contentText.setText(R.string.calorie_share_unbind_content)
            valueInput.visibility = View.GONE
            configureButton(leftButton, R.string.common_confirm_ok, primary = true) {
                dismissWith {
                    // Unbinding carries no value, so the callback always receives an empty string
                    // here.
                    onConfirm("")
                }
            }
            configureButton(rightButton, R.string.common_confirm_cancel, primary = false) {
                dismiss()
            }
            return
        }

        contentText.visibility = View.GONE
        valueInput.visibility = View.VISIBLE
        valueInput.setText(initialValue)
        // Selecting the whole prefilled text lets typing replace it at once, and the length falls
        // back to 0 if the text is null.
        valueInput.setSelection(0, valueInput.text?.length ?: 0)

        // Place the left button below the input field
        val leftLayoutParams = leftButton.layoutParams as ConstraintLayout.LayoutParams
        leftLayoutParams.topToBottom = R.id.valueInput
        leftButton.layoutParams = leftLayoutParams

        configureButton(leftButton, R.string.common_confirm_cancel, primary = false) {
            dismiss()
        }
        configureButton(rightButton, R.string.common_confirm_ok, primary = true) {
            // Length is counted after trimming, so "  12345678  " passes while "123456789" fails
            // the 8-character limit.
            val value = valueInput.text?.toString()?.trim().orEmpty()
            if (value.isBlank()) {
                context.toast(context.getString(R.string.calorie_share_value_empty))
                // Returning without dismissing keeps the popup open so the user can correct the
                // entry.
                return@configureButton
            }
            if (value.length > MAX_VALUE_LENGTH) {
                context.toast(context.getString(R.string.calorie_share_value_too_long))
                return@configureButton
            }
            dismissWith {
                onConfirm(value)
            }
        }
        valueInput.requestFocus()
    }

    private fun configureButton(
        button: TextView,
        textRes: Int,
        primary: Boolean,
        onClick: () -> Unit
    ) {
        button.setText(textRes)
        // Primary buttons get white text on the confirm background, and the others get dark grey
        // text on the cancel background.
        button.setTextColor(if (primary) Color.WHITE else Color.rgb(48, 48, 48))
        button.setBackgroundResource(
            if (primary) {
                R.drawable.bg_calorie_share_setting_confirm
            } else {
                R.drawable.bg_calorie_share_setting_cancel
            }
        )
        button.setDebouncedClickListener {
            onClick()
        }
    }

    companion object {
        /**
         * Upper bound in characters on the trimmed value, checked only in the edit modes.
         */
        private const val MAX_VALUE_LENGTH = 8
    }
}
