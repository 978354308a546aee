/*
 * Makes a text span run the given action when tapped, drawn in the given color without an
 * underline.
 */
package com.thin.app.guide

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class GuideClickableSpan(
    private val action: () -> Unit,
    private val color: Int
) : ClickableSpan() {
    override fun onClick(widget: View) = action()

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }
}
