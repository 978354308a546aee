/*
 * Builds a centered confirm dialog with a title, an optional message, a confirm button and an
 * optional cancel button. onCreate fills in the texts and applies compact sizing and colors when
 * compactMessage is set. When there is no cancel text, it hides the cancel button and re-anchors
 * the confirm button. Each button dismisses the popup first and then invokes its nullable
 * callback. In compact mode emphasizeCancel decides which of the two buttons gets the primary
 * colors, and dp converts sizes to pixels.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class CommonConfirmPopup(
    context: Context,
    private val title: String,
    private val content: String,
    private val confirmText: String,
    private val cancelText: String?,
    private val onConfirm: (() -> Unit)?,
    private val onCancel: (() -> Unit)?,
    private val compactMessage: Boolean = false,
    private val emphasizeCancel: Boolean = false
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_common_confirm

    override fun onCreate() {
        super.onCreate()
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = title
        if (compactMessage) {
            // Compact mode sets the title to 13sp with 4dp of extra line spacing and removes its
            // top margin.
            titleText.textSize = 13f
            titleText.setLineSpacing(dp(4).toFloat(), 1f)
            val titleParams = titleText.layoutParams as ConstraintLayout.LayoutParams
            titleParams.topMargin = 0
            titleText.layoutParams = titleParams
        }
        if (compactMessage) {
            val cardRoot = findViewById<android.view.View>(R.id.cardRoot)
            // The compact card padding is 14dp on each side, 22dp on top and 28dp at the bottom.
            cardRoot.setPadding(dp(14), dp(22), dp(14), dp(28))
        }
        val contentText = findViewById<TextView>(R.id.contentText)
        contentText.text = content
        // Content that is empty or only whitespace hides the message view entirely.
        contentText.visibility = if (content.isNotBlank()) android.view.View.VISIBLE else android.view.View.GONE

        val confirmButton = findViewById<TextView>(R.id.confirmButton)
        confirmButton.text = confirmText
        if (compactMessage) {
            // The confirm and cancel buttons receive opposite primary flags, so exactly one of the
            // two is highlighted.
            styleCompactButton(confirmButton, primary = !emphasizeCancel)
        }
        if (cancelText.isNullOrBlank()) {
            // With no cancel text, the confirm button's start is anchored to the parent with zero
            // margin and its start-to-end constraint is cleared, so its position no longer depends
            // on the hidden cancel button.
            val params = confirmButton.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.startToEnd = ConstraintLayout.LayoutParams.UNSET
            params.marginStart = 0
            confirmButton.layoutParams = params
        }
        confirmButton.setDebouncedClickListener {
            dismiss()
            // If onConfirm is null, a click only closes the popup.
            onConfirm?.invoke()
        }

        val dialogCancelButton = findViewById<TextView>(R.id.cancelButton)
        if (compactMessage) {
            // The leading flag adds a 10dp end margin to the cancel button.
            styleCompactButton(dialogCancelButton, primary = emphasizeCancel, leading = true)
        }
        // This uses the same null-or-blank test as above, so a hidden cancel button never gets a
        // click listener.
        if (cancelText.isNullOrBlank()) {
            dialogCancelButton.visibility = android.view.View.GONE
        } else {
            dialogCancelButton.visibility = android.view.View.VISIBLE
            dialogCancelButton.text = cancelText
            dialogCancelButton.setDebouncedClickListener {
                dismiss()
                onCancel?.invoke()
            }
        }
    }

    private fun styleCompactButton(
        button: TextView,
        primary: Boolean,
        leading: Boolean = false
    ) {
        val params = button.layoutParams as ConstraintLayout.LayoutParams
        // Compact buttons have a fixed height of 46dp and a top margin of 20dp.
        params.height = dp(46)
        params.topMargin = dp(20)
        if (leading) {
            params.marginEnd = dp(10)
        }
        button.layoutParams = params
        button.textSize = 13f
        button.setTextColor(
            ContextCompat.getColor(
                button.context,
                if (primary) R.color.brand_on_primary else R.color.home_popup_text
            )
        )
        // The background is built in code with 18dp rounded corners, filled with the brand primary
        // color when primary and a fixed light grey otherwise.
        button.background = GradientDrawable().apply {
            cornerRadius = dp(18).toFloat()
            setColor(
                if (primary) {
                    ContextCompat.getColor(button.context, R.color.brand_primary)
                } else {
                    0xFFF0F0F0.toInt()
                }
            )
        }
    }

    private fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 14dp at density
        // 2.75 gives 38.5 + 0.5 = 39.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}
