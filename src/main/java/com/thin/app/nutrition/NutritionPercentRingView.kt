/*
 * Draws a thin progress ring for one percentage: a full track circle, a colored arc from 12
 * o'clock sized to the value, and the value as centred text. setData stores the clamped value and
 * color and then requests a redraw.
 */
package com.thin.app.nutrition

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R

class NutritionPercentRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.home_ring_track)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.home_text_primary)
        textAlign = Paint.Align.CENTER
        textSize = 11f * density
        typeface = Typeface.DEFAULT_BOLD
    }

    private val rect = RectF()
    private var percent: Int = 0
    private var progressColor: Int = ContextCompat.getColor(context, R.color.brand_primary)

    fun setData(percent: Int, color: Int) {
        // Negative values become 0, while values above 100 are kept so the label can show them.
        this.percent = percent.coerceAtLeast(0)
        this.progressColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val strokeWidth = 3f * density
        val pad = strokeWidth / 2f + density
        rect.set(pad, pad, width - pad, height - pad)
        trackPaint.strokeWidth = strokeWidth
        progressPaint.strokeWidth = strokeWidth
        progressPaint.color = progressColor

        canvas.drawArc(rect, -90f, 360f, false, trackPaint)
        // Each percent is 3.6 degrees and the arc is capped at 100, so 130 fills the ring while
        // the label still reads 130%.
        canvas.drawArc(rect, -90f, percent.coerceAtMost(100) * 3.6f, false, progressPaint)
        // Ascent is negative, so subtracting half of ascent plus descent puts the text's visual
        // middle on the view's centre.
        canvas.drawText("$percent%", width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
    }

    private val density: Float
        get() = resources.displayMetrics.density
}
