/*
 * Draws a smooth weight trend line. setPoints stores optional values and redraws; onDraw drops
 * nulls, scales the rest into the padded area with the highest value at the top, and
 * buildSmoothPath turns the screen points into a curved Path stroked with linePaint.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R

class HomeWeightSparkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = ContextCompat.getColor(context, R.color.home_weight_line)
        strokeWidth = 2.4f * resources.displayMetrics.density
    }
    private val path = Path()
    private var points: List<Float?> = emptyList()

    fun setPoints(values: List<Float?>) {
        points = values
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0 || points.isEmpty()) return
        // Nulls are removed rather than left as gaps, so the remaining values are spaced evenly
        // across the full width.
        val values = points.filterNotNull()
        if (values.size < 2) return

        val minValue = values.min()
        val maxValue = values.max()
        // A spread of 0.01 or less counts as flat; range then becomes 1 only so the division stays
        // defined.
        val isFlatData = maxValue - minValue <= 0.01f
        val range = if (isFlatData) 1f else maxValue - minValue
        val density = resources.displayMetrics.density
        val horizontalPadding = 2f * density
        val verticalPadding = 3f * density
        val drawableWidth = (width - horizontalPadding * 2f).coerceAtLeast(1f)
        val drawableHeight = (height - verticalPadding * 2f).coerceAtLeast(1f)
        val stepX = drawableWidth / (values.size - 1)

        // With min 60 and max 62, the value 61 maps to (62 - 61) / 2, which is half the drawable
        // height below the top padding.
        val plotted = values.mapIndexed { index, value ->
            val x = horizontalPadding + index * stepX
            // Flat data is drawn as a horizontal line through the middle
            val y = (if (isFlatData) drawableHeight / 2f else (maxValue - value) / range * drawableHeight) + verticalPadding
            x to y
        }
        buildSmoothPath(plotted)
        canvas.drawPath(path, linePaint)
    }

    private fun buildSmoothPath(plotted: List<Pair<Float, Float>>) {
        path.reset()
        path.moveTo(plotted[0].first, plotted[0].second)
        if (plotted.size == 2) {
            val (startX, startY) = plotted[0]
            val (endX, endY) = plotted[1]
            // Two points get a single cubic whose control points sit a third of the way in, each
            // at its own endpoint's height.
            val controlOffset = (endX - startX) / 3f
            path.cubicTo(startX + controlOffset, startY, endX - controlOffset, endY, endX, endY)
            return
        }
        // Each segment uses Catmull-Rom style tangents divided by 6 as Bezier controls; at the
        // ends the missing neighbour is replaced by the endpoint itself.
        for (index in 0 until plotted.lastIndex) {
            val previous = plotted.getOrElse(index - 1) { plotted[index] }
            val current = plotted[index]
            val next = plotted[index + 1]
            val afterNext = plotted.getOrElse(index + 2) { next }
            val control1X = current.first + (next.first - previous.first) / 6f
            val control1Y = current.second + (next.second - previous.second) / 6f
            val control2X = next.first - (afterNext.first - current.first) / 6f
            val control2Y = next.second - (afterNext.second - current.second) / 6f
            path.cubicTo(control1X, control1Y, control2X, control2Y, next.first, next.second)
        }
    }
}
