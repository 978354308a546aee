/*
 * Forces one typeface on spanned text for both drawing and measuring, so the measured layout
 * matches the drawn glyphs.
 */
package com.thin.app.diet

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class StickerNumberTypefaceSpan(
    private val typeface: Typeface
) : MetricAffectingSpan() {
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.typeface = typeface
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = typeface
    }
}
