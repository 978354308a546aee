/*
 * The round dial on the fasting tab: a grey track with a progress arc from twelve o'clock. The
 * arc is green while fasting and orange during the eating window.
 */
package com.thin.app.fasting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import kotlin.math.min

class FastingDialView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arc = RectF()
    private var progress = 0f
    private var active = false

    /**
     * progress is clamped to 0..1; active picks the fasting colour.
     */
    fun showProgress(progress: Float, active: Boolean) {
        val clamped = progress.coerceIn(0f, 1f)
        if (clamped == this.progress && active == this.active) return
        this.progress = clamped
        this.active = active
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = fastingDp(context, 14)
        val radius = (min(width, height) - stroke) / 2f
        if (radius <= 0f) return
        arc.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        paint.strokeWidth = stroke
        paint.color = 0xFFE9ECEF.toInt()
        canvas.drawOval(arc, paint)
        if (progress > 0f) {
            paint.color = ContextCompat.getColor(context, if (active) R.color.fasting_green else R.color.fasting_orange)
            canvas.drawArc(arc, -90f, 360f * progress, false, paint)
        }
    }
}
