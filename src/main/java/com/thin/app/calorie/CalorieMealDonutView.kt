/*
 * Draws a ring of up to four meal segments in fixed colors, clockwise from the top. setMeals
 * normalizes the list and invalidates, and onDraw splits 360 degrees by each segment's share of
 * the sum.
 */
package com.thin.app.calorie

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R

/** 餐段环形图：最多绘制四段颜色，按餐段占比分配弧长。 */
class CalorieMealDonutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
    }
    private val rect = RectF()
    private val colors = intArrayOf(
        ContextCompat.getColor(context, R.color.brand_primary),
        ContextCompat.getColor(context, R.color.calorie_meal_lunch),
        ContextCompat.getColor(context, R.color.calorie_meal_dinner),
        ContextCompat.getColor(context, R.color.calorie_meal_snack)
    )
    private var percentages = listOf(0, 0, 0, 0)

    fun setMeals(meals: List<CalorieMealItem>) {
        val value = meals.take(4).map { it.percent.coerceAtLeast(0) }
        // Meals past four are dropped, negatives become 0 and short lists are padded with zeros,
        // so indexes always match the four colors.
        percentages = value + List((4 - value.size).coerceAtLeast(0)) { 0 }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = 10f * density
        val inset = stroke / 2f + density
        rect.set(inset, inset, width - inset, height - inset)
        paint.strokeWidth = stroke
        var start = -90f
        // Shares are relative to the real sum: 30, 30, 40, 0 gives 108, 108 and 144 degrees. The
        // 100 only avoids dividing by zero.
        val total = percentages.sum().takeIf { it > 0 } ?: 100
        percentages.forEachIndexed { index, percent ->
            if (percent <= 0) return@forEachIndexed
            val sweep = percent.toFloat() / total * 360f
            paint.color = colors[index]
            // Each arc is drawn 2 degrees short, at least 0.5, to leave a gap, while start still
            // advances by the full sweep.
            canvas.drawArc(rect, start, (sweep - 2f).coerceAtLeast(0.5f), false, paint)
            start += sweep
        }
        // With no positive shares, a full track ring is drawn instead.
        if (percentages.sum() == 0) {
            paint.color = ContextCompat.getColor(context, R.color.home_ring_track)
            canvas.drawArc(rect, 0f, 360f, false, paint)
        }
    }

    private val density get() = resources.displayMetrics.density
}
