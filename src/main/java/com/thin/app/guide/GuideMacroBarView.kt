/*
 * Draws a horizontal bar with a light grey rounded track across the whole view and a coloured
 * rounded fill covering a fraction of the width. Callers set that fraction and the fill colour
 * through setBar, which triggers a redraw.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class GuideMacroBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F0F0F0")
        style = Paint.Style.FILL
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val rect = RectF()
    private var ratio = 0.4f
    private var fillColor = Color.parseColor("#6D8E3E")

    fun setBar(value: Float, color: Int) {
        // Clamping keeps the fill inside the track, so 1.4 becomes 1 and -0.2 becomes 0.
        ratio = value.coerceIn(0f, 1f)
        fillColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        fillPaint.color = fillColor
        // The rect still spans the full height and only its right edge is pulled in, so at width
        // 200 and ratio 0.4 the fill ends at 80. A radius of half the height rounds both ends
        // fully.
        rect.right = width * ratio
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }
}
