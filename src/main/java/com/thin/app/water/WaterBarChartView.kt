/*
 * Custom view that draws daily amounts as bars against a fixed 0–900 scale. setData stores the
 * bars and a week-mode flag, then invalidates the view so onDraw repaints. onDraw works out
 * padding from the view size and draws dashed gridlines with y labels. It then splits the plot
 * width into equal slots and draws one bar, plus its labels, in each slot. The paints and the
 * reused rect and path are created once and shared by every draw.
 */
package com.thin.app.water

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R

class WaterBarChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Read from the display metrics on each access. Every dp size below is multiplied by it.
     */
    private val density: Float get() = resources.displayMetrics.density

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_grid)
        strokeWidth = 1f * density
        style = Paint.Style.STROKE
        // Dashes are 6dp on and 5dp off. goalLinePaint uses the same pattern in the bar colour,
        // for the top gridline only.
        pathEffect = DashPathEffect(floatArrayOf(6f * density, 5f * density), 0f)
    }

    private val goalLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_bar)
        strokeWidth = 1f * density
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(6f * density, 5f * density), 0f)
    }

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_bar)
        style = Paint.Style.FILL
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_label)
        textSize = 11f * density
        textAlign = Paint.Align.CENTER
    }

    private val yLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_label)
        textSize = 10f * density
        textAlign = Paint.Align.RIGHT
    }

    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_bar)
        textSize = 10f * density
        textAlign = Paint.Align.CENTER
    }

    private val barRect = RectF()
    private val barPath = Path()

    private var bars: List<WaterChartBar> = emptyList()
    private var weekMode: Boolean = true

    /**
     * For seven or fewer bars, weekMode defaults to true. Week mode gives wider, rounder bars,
     * value labels and extra top padding.
     */
    fun setData(bars: List<WaterChartBar>, weekMode: Boolean = bars.size <= 7) {
        this.bars = bars
        this.weekMode = weekMode
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val leftPad = 36f * density
        val rightPad = 8f * density
        val topPad = (if (weekMode) 32f else 12f) * density
        val bottomPad = 22f * density
        val plotBottom = height - bottomPad
        // This is clamped to at least 1 so that a very short view never gives a zero or negative
        // plot height.
        val plotHeight = (plotBottom - topPad).coerceAtLeast(1f)
        val plotWidth = width - leftPad - rightPad

        for (tick in 0..GRID_TICKS) {
            // With GRID_TICKS at 3, the fractions are 0, 1/3, 2/3 and 1. From the bottom up, this
            // gives the labels 0, 300, 600 and 900.
            val fraction = tick / GRID_TICKS.toFloat()
            val y = plotBottom - plotHeight * fraction
            val paint = if (tick == GRID_TICKS) goalLinePaint else gridPaint
            canvas.drawLine(leftPad, y, leftPad + plotWidth, y, paint)
            val yLabel = (GRID_MAX * fraction).toInt().toString()
            canvas.drawText(yLabel, leftPad - 6f * density, y + 3.5f * density, yLabelPaint)
        }

        if (bars.isEmpty()) return

        // Example: 7 bars over a 280px plot give 40px slots. Bars in week mode are then 20px wide,
        // with a corner radius of the smaller of 10px and 7dp.
        val slotWidth = plotWidth / bars.size.toFloat()
        val barWidth = if (weekMode) slotWidth * 0.50f else slotWidth * 0.42f
        val barRadius = if (weekMode) (barWidth / 2f).coerceAtMost(7f * density) else 1.8f * density
        // Keeps room above the bar for its value label
        val minVisibleTop = valuePaint.textSize + 8f * density

        bars.forEachIndexed { index, bar ->
            val centerX = leftPad + slotWidth * (index + 0.5f)
            val value = bar.amountMl
            val targetTop = plotBottom - (value / GRID_MAX.toFloat()) * plotHeight
            // Example: 450 puts the top halfway up the plot. Values above 900 overshoot the top
            // gridline, and their top is stopped at minVisibleTop, which is measured from the
            // view's top edge.
            val drawTop = targetTop.coerceAtLeast(minVisibleTop)
            val halfBarWidth = barWidth / 2f

            // Only positive values draw a bar. The value label below checks the same condition
            // because its position comes from barRect.
            if (value > 0) {
                barRect.set(
                    centerX - halfBarWidth,
                    drawTop,
                    centerX + halfBarWidth,
                    plotBottom,
                )
                barPath.reset()
                // The radius pairs run top-left, top-right, bottom-right, bottom-left, so only the
                // top corners are rounded.
                barPath.addRoundRect(
                    barRect,
                    floatArrayOf(
                        barRadius, barRadius,
                        barRadius, barRadius,
                        0f, 0f,
                        0f, 0f,
                    ),
                    Path.Direction.CW,
                )
                canvas.drawPath(barPath, barPaint)
            }

            if (weekMode && value > 0) {
                canvas.drawText(value.toString(), centerX, barRect.top - 5f * density, valuePaint)
            }

            if (bar.label.isNotBlank()) {
                // X labels are drawn 5dp above the view's bottom edge, inside bottomPad.
                canvas.drawText(bar.label, centerX, height - 5f * density, labelPaint)
            }
        }
    }

    private companion object {
        const val GRID_MAX = 900
        const val GRID_TICKS = 3
    }
}
