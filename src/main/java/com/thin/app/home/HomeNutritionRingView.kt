/*
 * A View that draws a thin ring split into up to three coloured segments, each sized by its share
 * of the summed energy values. setEnergy stores the list and restarts a 700 ms animation of
 * animationFraction from 0 to 1. onDraw scales every segment's sweep by that fraction, so all
 * segments grow together from 12 o'clock.
 */
package com.thin.app.home

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

class HomeNutritionRingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var energy: List<Float> = emptyList()
    private var animationFraction = 0f
    private var animator: ValueAnimator? = null

    fun setEnergy(values: List<Float>) {
        // The redraw is skipped only when the same list arrives after the previous animation has
        // finished. Any other call restarts the grow animation from 0.
        if (energy == values && animationFraction >= 1f) return
        energy = values
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 700
            interpolator = DecelerateInterpolator()
            addUpdateListener { animationFraction = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = 3f * resources.displayMetrics.density
        paint.strokeWidth = stroke
        // The arc rect is inset by the full stroke width on every side, and it is rebuilt on every
        // draw.
        val rect = RectF(stroke, stroke, width - stroke, height - stroke)
        paint.color = Color.rgb(238, 238, 238)
        canvas.drawArc(rect, 0f, 360f, false, paint)
        // The total sums every entry, but only the first three are drawn. With [20, 30, 50] and a
        // fraction of 1, the sweeps are 72°, 108° and 180°.
        val total = energy.sum()
        // An empty list, or values summing to zero or less, leaves only the grey track.
        if (total <= 0f) return
        val colors = intArrayOf(Color.rgb(133, 152, 92), Color.rgb(246, 165, 60), Color.rgb(92, 167, 218))
        var start = -90f
        energy.take(3).forEachIndexed { index, value ->
            val sweep = value / total * 360f * animationFraction
            paint.color = colors[index]
            canvas.drawArc(rect, start, sweep, false, paint)
            // Each segment starts where the previous one ended.
            start += sweep
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
