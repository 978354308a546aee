/*
 * Draws a bar chart of the values with four dashed gridlines and numeric axis labels. Bar heights
 * are scaled to an axis maximum taken from the largest value. The paint's colour, size and
 * alignment are set again before each text or bar draw.
 */
package com.thin.app.fasting

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import java.text.DecimalFormat
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

internal class FastingTrendView(
    context: Context,
    private val values: List<Double>,
    private val labels: List<String>,
    private val highlightedDay: Int
) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val green = ContextCompat.getColor(context, R.color.fasting_green)
    private val textColor = ContextCompat.getColor(context, R.color.fasting_text)
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFD8DFCD.toInt()
        strokeWidth = context.resources.displayMetrics.density * 0.75f
        pathEffect = DashPathEffect(floatArrayOf(fastingDp(context, 4), fastingDp(context, 3)), 0f)
    }
    private val numberFormat = DecimalFormat("0.#")
    private val bar = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.isEmpty()) return
        val labelSize = fastingDp(context, 9)
        val max = values.maxOrNull() ?: 0.0
        // Step is the largest value divided by 14, rounded up, times 4, and at least 4. For
        // example, 30 gives ceil(2.14)=3, so step 12 and gridlines at 0, 12, 24 and 36.
        val step = max(4.0, ceil(max / 14.0) * 4.0)
        // The axis top is three steps or the largest value, whichever is larger, so no bar
        // overflows. All-zero values give an axis of 12.
        val axisMax = max(step * 3, max)
        paint.textSize = labelSize
        val axisWidth = paint.measureText(numberFormat.format(step * 3))
        // The left margin fits the widest axis label, which is the top gridline value, with a 17dp
        // minimum.
        val left = max(fastingDp(context, 17), axisWidth + fastingDp(context, 7))
        val top = fastingDp(context, 17)
        val bottom = height - fastingDp(context, 18)
        val right = width - fastingDp(context, 7)
        if (bottom <= top || right <= left) return
        // Each value gets an equal-width slot; values is non-empty here, so this never divides by
        // zero.
        val slot = (right - left) / values.size

        paint.textAlign = Paint.Align.RIGHT
        repeat(4) { level ->
            val value = step * level
            val y = bottom - (bottom - top) * (value / axisMax).toFloat()
            canvas.drawLine(left, y, right, y, gridPaint)
            paint.color = textColor
            canvas.drawText(numberFormat.format(value), left - fastingDp(context, 6), y + labelSize / 3, paint)
        }
        paint.textAlign = Paint.Align.CENTER
        val barWidth = min(fastingDp(context, 9) / 2f, slot * 0.28f)
        // With more than 12 values, only every fifth label and the last one are drawn, and the
        // value captions above bars are skipped.
        val labelStride = if (values.size > 12) 5 else 1
        values.forEachIndexed { index, value ->
            val x = left + slot * (index + 0.5f)
            val y = bottom - (bottom - top) * (value / axisMax).toFloat()
            if (value > 0) {
                paint.color = green
                bar.set(x - barWidth, y, x + barWidth, bottom)
                // The radius is capped at half the bar height so short bars stay valid; the next
                // rectangle squares off the bottom corners.
                val radius = min(barWidth, (bottom - y) / 2)
                canvas.drawRoundRect(bar, radius, radius, paint)
                canvas.drawRect(bar.left, bottom - radius, bar.right, bottom, paint)
                if (values.size <= 12) {
                    canvas.drawText(numberFormat.format(value), x, y - fastingDp(context, 5), paint)
                }
            }
            if (index % labelStride == 0 || index == values.lastIndex) {
                paint.color = if (index == highlightedDay) green else textColor
                // Indices past the end of labels draw an empty string.
                val label = if (index in labels.indices) labels[index] else ""
                canvas.drawText(label, x, bottom + fastingDp(context, 14), paint)
            }
        }
    }
}
