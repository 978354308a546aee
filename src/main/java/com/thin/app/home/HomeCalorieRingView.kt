/*
 * The home calorie ring: a full grey track and a progress arc from 12 o'clock. animateProgress
 * moves the arc to a fraction of the budget over 700 ms (a fraction above 1 draws a full ring),
 * setOverBudget switches the arc to the over colour, and replayAnimation sweeps it again from
 * empty. The arc colour and stroke width may come from ringProgressColor and ringWidth.
 */
package com.thin.app.home

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.thin.app.R

class HomeCalorieRingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; color = ContextCompat.getColor(context, R.color.home_ring_track) }
    private val progressPaint = Paint(trackPaint)
    private val okColor: Int
    private val overColor = ContextCompat.getColor(context, R.color.home_ring_over)
    private val oval = RectF()
    private var progress = 0f
    private var animatedProgress = 0f
    private var animator: ValueAnimator? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.HomeCalorieRingView)
        okColor = array.getColor(R.styleable.HomeCalorieRingView_ringProgressColor, ContextCompat.getColor(context, R.color.home_ring_ok))
        trackPaint.strokeWidth = array.getDimension(R.styleable.HomeCalorieRingView_ringWidth, 12f * resources.displayMetrics.density)
        array.recycle()
        progressPaint.strokeWidth = trackPaint.strokeWidth
        progressPaint.color = okColor
    }

    fun animateProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        animateFrom(animatedProgress)
    }

    fun setOverBudget(over: Boolean) {
        progressPaint.color = if (over) overColor else okColor
        invalidate()
    }

    fun replayAnimation() {
        animatedProgress = 0f
        animateFrom(0f)
    }

    private fun animateFrom(start: Float) {
        animator?.cancel()
        // Before the first layout the value is applied at once, as there is nothing to watch yet.
        if (!isLaidOut) { animatedProgress = progress; invalidate(); return }
        animator = ValueAnimator.ofFloat(start, progress).apply {
            duration = 700; interpolator = DecelerateInterpolator(); addUpdateListener { animatedProgress = it.animatedValue as Float; invalidate() }; start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = trackPaint.strokeWidth / 2f
        val size = minOf(width, height).toFloat()
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset)
        canvas.drawArc(oval, -90f, 360f, false, trackPaint)
        if (animatedProgress > 0f) canvas.drawArc(oval, -90f, animatedProgress * 360f, false, progressPaint)
    }

    override fun onDetachedFromWindow() { animator?.cancel(); super.onDetachedFromWindow() }
}
