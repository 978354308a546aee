/*
 * A small loading spinner for the recipe generating rows: a light ring with a brand-coloured arc
 * that turns once every 900 ms while the view is shown, and stops when it is hidden or detached.
 */
package com.thin.app.guide

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.thin.app.R

class GuideRecipeSpinnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E8EEE0")
        style = Paint.Style.STROKE
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arcRect = RectF()
    private var angle = 0f
    private var spinner: ValueAnimator? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring thickness scales with the view: a 48 px square gets a 6 px stroke.
        val stroke = minOf(width, height) / 8f
        trackPaint.strokeWidth = stroke
        arcPaint.strokeWidth = stroke
        // Insetting by a full stroke keeps the half of the stroke that lies outside the oval
        // inside the view, with a margin to spare.
        arcRect.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(arcRect, 0f, 360f, false, trackPaint)
        // Android measures arc angles clockwise from 3 o'clock, so at angle 0 the quarter arc runs
        // from 3 to 6 o'clock; the animator turns that start point through a full circle.
        canvas.drawArc(arcRect, angle, 90f, false, arcPaint)
    }

    /**
     * The aggregated visibility also turns false when an ancestor or the window is hidden, so the
     * animator does not keep invalidating an unseen view.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) startSpinning() else stopSpinning()
    }

    override fun onDetachedFromWindow() {
        stopSpinning()
        super.onDetachedFromWindow()
    }

    private fun startSpinning() {
        // Returns early if an animator already exists, so repeated visible callbacks never stack a
        // second one.
        if (spinner != null) return
        spinner = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 900L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopSpinning() {
        spinner?.cancel()
        // Clearing the reference lets the next visible callback build a fresh animator, since
        // startSpinning refuses while one is held.
        spinner = null
    }
}
