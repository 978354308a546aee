/*
 * Draws a bar chart of daily step counts, with dashed gridlines and a dashed target line. setData
 * stores the points, tab, target and highlighted date, then invalidates the view. onDraw lays out
 * a plot area and scales every bar and line against niceMaximum. It then draws the grid with axis
 * labels, the target line, and one rounded-top bar plus an x label per point. The tab decides the
 * top padding, the bar width, whether value labels appear (WEEK), whether bars are muted (DAY) and
 * which x labels are drawn (MONTH).
 */
package com.thin.app.steps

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

import java.text.NumberFormat
import java.util.Locale

import kotlin.math.ceil

class StepsTrendChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var points: List<StepsTrendPoint> = emptyList()
    private var tab: StepsStatsTab = StepsStatsTab.WEEK
    private var target = 0f
    private var highlightedDate = ""

    private val axisColor = ContextCompat.getColor(context, R.color.calorie_chart_axis_text)
    private val highlightColor = ContextCompat.getColor(context, R.color.brand_primary)
    private val mutedBarColor = ContextCompat.getColor(context, R.color.weight_divider)

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_grid)
        strokeWidth = density
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(4f * density, 4f * density), 0f)
    }
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = highlightColor
        strokeWidth = density
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(5f * density, 4f * density), 0f)
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = highlightColor
        style = Paint.Style.FILL
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = axisColor
        textSize = 9f * density
        textAlign = Paint.Align.CENTER
    }
    private val yLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = axisColor
        textSize = 8f * density
        textAlign = Paint.Align.RIGHT
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = highlightColor
        textSize = 8f * density
        textAlign = Paint.Align.CENTER
    }
    private val rect = RectF()
    private val path = Path()
    private val numberFormat = NumberFormat.getIntegerInstance(Locale.CHINA)

    fun setData(
        points: List<StepsTrendPoint>,
        tab: StepsStatsTab,
        target: Long,
        highlightedDate: String
    ) {
        this.points = points
        this.tab = tab
        // A negative target becomes zero, and a zero target skips the target line in onDraw.
        this.target = target.toFloat().coerceAtLeast(0f)
        // Only the first ten characters are kept, and bars and labels are highlighted by exact
        // equality with point.date.
        this.highlightedDate = highlightedDate.take(10)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = 42f * density
        val right = width - 6f * density
        // WEEK leaves extra headroom because it draws step values above the bars.
        val top = if (tab == StepsStatsTab.WEEK) 22f * density else 14f * density
        val bottom = height - 22f * density
        // If the view is too small for the margins, nothing is drawn.
        if (right <= left || bottom <= top) return

        // The scale covers the larger of the peak steps and the target. For example, a peak of
        // 7,300 and a target of 8,000 give 8,000, which rounds up to 10,000. With no points and no
        // target it becomes 1,000, so the divisions below never divide by zero.
        val maxValue = niceMaximum(maxOf(points.maxOfOrNull { it.steps.toFloat() } ?: 0f, target).coerceAtLeast(1f))
        val plotHeight = bottom - top
        // Draws five gridlines at 0%, 25%, 50%, 75% and 100% of maxValue, so a maximum of 10,000
        // is labelled 0, 2,500, 5,000, 7,500 and 10,000.
        for (index in 0 until 5) {
            val ratio = index / 4f
            val y = bottom - plotHeight * ratio
            canvas.drawLine(left, y, right, y, gridPaint)
            canvas.drawText(formatAxis(maxValue * ratio), left - 6f * density, y + 3f * density, yLabelPaint)
        }

        if (target > 0f) {
            val y = bottom - (target / maxValue).coerceIn(0f, 1f) * plotHeight
            canvas.drawLine(left, y, right, y, targetPaint)
        }

        if (points.isEmpty()) return
        // Each point gets an equal slot, and its bar is centred in that slot.
        val step = (right - left) / points.size
        val barWidth = (step * when (tab) {
            StepsStatsTab.DAY, StepsStatsTab.WEEK -> 0.28f
            StepsStatsTab.MONTH, StepsStatsTab.YEAR -> 0.42f
        }).coerceAtLeast(1.5f * density)
        val halfBar = barWidth / 2f
        // The corner radius is capped at half the bar width, so the rounded top never exceeds the
        // bar.
        val radius = halfBar.coerceAtMost(6f * density)

        points.forEachIndexed { index, point ->
            val centerX = left + step * (index + 0.5f)
            // On the DAY tab, only the highlighted date keeps the brand color.
            barPaint.color = if (tab == StepsStatsTab.DAY && point.date != highlightedDate) {
                mutedBarColor
            } else {
                highlightColor
            }
            // Zero or negative counts draw no bar, but their label is still drawn.
            if (point.steps > 0) {
                val barTop = bottom - (point.steps / maxValue).coerceIn(0f, 1f) * plotHeight
                rect.set(centerX - halfBar, barTop, centerX + halfBar, bottom)
                path.reset()
                // The radii array rounds the top-left and top-right corners and keeps the bottom
                // square.
                path.addRoundRect(
                    rect,
                    floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
                    Path.Direction.CW
                )
                canvas.drawPath(path, barPaint)
                if (tab == StepsStatsTab.WEEK) {
                    canvas.drawText(numberFormat.format(point.steps), centerX, barTop - 5f * density, valuePaint)
                }
            }

            if (shouldShowLabel(index)) {
                labelPaint.color = if (point.date == highlightedDate) highlightColor else axisColor
                canvas.drawText(point.label, centerX, height - 5f * density, labelPaint)
            }
        }
    }

    private fun shouldShowLabel(index: Int): Boolean = when (tab) {
        StepsStatsTab.DAY, StepsStatsTab.WEEK, StepsStatsTab.YEAR -> true
        // The MONTH tab labels only indices 3, 10, 17 and 24, one week apart.
        StepsStatsTab.MONTH -> index == 3 || index == 10 || index == 17 || index == 24
    }

    /**
     * Rounds up to a multiple of a step chosen by magnitude, so 23,000 uses a step of 10,000 and
     * becomes 30,000.
     */
    private fun niceMaximum(raw: Float): Float {
        val step = when {
            raw <= 5_000f -> 1_000f
            raw <= 10_000f -> 2_500f
            raw <= 20_000f -> 5_000f
            raw <= 40_000f -> 10_000f
            else -> 20_000f
        }
        return ceil(raw / step) * step
    }

    /**
     * The value is truncated to a whole number before formatting with digit grouping.
     */
    private fun formatAxis(value: Float): String = numberFormat.format(value.toLong())

    private val density: Float
        get() = resources.displayMetrics.density
}
