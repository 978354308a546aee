/*
 * A TextView that paints a white outline behind its normal text fill. The padding is widened once
 * at construction, so the outline has room inside the view. On each draw the text paint is copied
 * into strokePaint and the plain string is stroked at the first baseline. The paint is then set
 * back to FILL and the standard TextView drawing runs on top.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import kotlin.math.ceil

/** Draws the text with a thick white outline behind the normal fill. */
class HomeOutlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val strokeWidthPx = 4f * resources.displayMetrics.density
    /**
     * The stroke width is rounded up to whole pixels, with a minimum of 1. At density 2.75, 4dp is
     * 11px.
     */
    private val strokePad = ceil(strokeWidthPx).toInt().coerceAtLeast(1)

    init {
        setPadding(
            paddingLeft + strokePad,
            paddingTop + strokePad,
            paddingRight + strokePad,
            paddingBottom + strokePad
        )
    }

    override fun onDraw(canvas: Canvas) {
        val p = paint
        // Copying the text paint carries over the typeface, size and alignment, so the outline
        // lines up with the fill. Only the style, width and colour are changed afterwards.
        strokePaint.set(p)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidthPx
        strokePaint.color = ContextCompat.getColor(context, android.R.color.white)
        val str = text?.toString() ?: ""
        if (str.isNotEmpty()) {
            // The outline is drawn as a single run from the left padding edge at the first line's
            // baseline.
            canvas.drawText(str, totalPaddingLeft.toFloat(), baseline.toFloat(), strokePaint)
        }
        // The shared text paint is set back to FILL so super.onDraw paints solid glyphs over the
        // outline.
        p.style = Paint.Style.FILL
        super.onDraw(canvas)
    }
}
