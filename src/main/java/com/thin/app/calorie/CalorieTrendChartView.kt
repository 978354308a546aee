/*
 * Draws a calorie bar chart with a dashed grid, an optional dashed target line and per-tab layout
 * rules. Callers hand over the points, tab, target and highlighted date through setData, which
 * stores them and requests a redraw. onDraw then derives the axis maximum with niceMaximum, draws
 * the grid and target line, and places each point in an equal-width slot. The label helpers decide
 * which slots get an x-axis label, what text it shows and whether it is colored as highlighted.
 */
package com.thin.app.calorie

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
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.max

class CalorieTrendChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_grid)
        strokeWidth = density
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(4f * density, 4f * density), 0f)
    }
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        strokeWidth = density
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(5f * density, 4f * density), 0f)
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        style = Paint.Style.FILL
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.calorie_chart_axis_text)
        textSize = 9f * density
        textAlign = Paint.Align.CENTER
    }
    private val yLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.calorie_chart_axis_text)
        textSize = 8f * density
        textAlign = Paint.Align.RIGHT
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        textSize = 8f * density
        textAlign = Paint.Align.CENTER
    }
    /**
     * Reused for every bar so that onDraw allocates no rectangle or path per point.
     */
    private val rect = RectF()
    private val path = Path()

    /**
     * This state is set only through setData and read during onDraw.
     */
    private var points: List<CalorieTrendPoint> = emptyList()
    private var tab: CalorieStatsTab = CalorieStatsTab.DAY
    private var targetCalories: Float = 0f
    private var highlightedDate: String = ""
    private val axisTextColor = ContextCompat.getColor(context, R.color.calorie_chart_axis_text)
    private val highlightedTextColor = ContextCompat.getColor(context, R.color.brand_primary)

    fun setData(
        points: List<CalorieTrendPoint>,
        tab: CalorieStatsTab,
        targetCalories: Int,
        highlightedDate: String,
    ) {
        this.points = points
        this.tab = tab
        // Negative targets become 0, which turns off both the target line and the target-based
        // axis scaling.
        this.targetCalories = targetCalories.toFloat().coerceAtLeast(0f)
        // Only the first ten characters are kept, to match the trimmed point dates compared in
        // isHighlightedDate.
        this.highlightedDate = highlightedDate.take(10)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val leftPadding = 34f * density
        val rightPadding = 6f * density
        // The week tab gets extra top room because it prints each bar's value above the bar.
        val topPadding = when (tab) {
            CalorieStatsTab.WEEK -> 20f * density
            CalorieStatsTab.DAY,
            CalorieStatsTab.MONTH,
            CalorieStatsTab.YEAR,
            -> 12f * density
        }
        val bottomPadding = 22f * density
        val chartRight = width - rightPadding
        val chartBottom = height - bottomPadding
        // Nothing is drawn when the view is too small to hold the padded plot area.
        if (chartRight <= leftPadding || chartBottom <= topPadding) return

        val gridLines = 3
        val targetValue = targetCalories
        // With no points the data maximum is 0.
        val dataMax = points.mapNotNull { point -> point.calories }.maxOrNull() ?: 0f
        val axisMax = when {
            // On the week and month tabs with a target, the scale follows the target plus 12.5%
            // headroom, so a target of 2000 gives niceMaximum(2250) = 3000 and taller bars are
            // clipped at the top. Otherwise the larger of data and target is used, at least 1, so
            // the axis maximum is never zero.
            targetValue > 0f && (tab == CalorieStatsTab.WEEK || tab == CalorieStatsTab.MONTH) -> niceMaximum(targetValue * 1.125f)
            else -> niceMaximum(max(dataMax, targetValue).coerceAtLeast(1f))
        }
        val usableWidth = chartRight - leftPadding
        val usableHeight = chartBottom - topPadding

        // Draws four grid lines at ratios 0, 1/3, 2/3 and 1 with their values, so an axis maximum
        // of 3000 yields labels 0, 1000, 2000 and 3000.
        repeat(gridLines + 1) { index ->
            val ratio = index.toFloat() / gridLines
            val y = chartBottom - usableHeight * ratio
            canvas.drawLine(leftPadding, y, chartRight, y, gridPaint)
            val value = axisMax * ratio
            canvas.drawText(formatAxis(value), leftPadding - 5f * density, y + 3f * density, yLabelPaint)
        }

        if (targetValue > 0f) {
            // Clamped so that a target above the axis maximum sits on the top grid line.
            val targetRatio = (targetValue / axisMax).coerceIn(0f, 1f)
            val targetY = chartBottom - usableHeight * targetRatio
            canvas.drawLine(leftPadding, targetY, chartRight, targetY, targetPaint)
        }

        // The grid and target line stay visible even when there is no data.
        if (points.isEmpty()) return

        // Each point owns an equal slot, and its bar and label are centered in that slot.
        val step = usableWidth / points.size
        val barWidth = (
            when (tab) {
                CalorieStatsTab.DAY -> 0.32f
                CalorieStatsTab.WEEK -> 0.28f
                CalorieStatsTab.MONTH -> 0.42f
                CalorieStatsTab.YEAR -> 0.42f
            } * step
            ).coerceAtLeast(1.5f * density)
        // The corner radius is half the bar width, capped at 6 dp.
        val radius = (barWidth / 2f).coerceAtMost(6f * density)

        points.forEachIndexed { index, point ->
            val centerX = leftPadding + step * (index + 0.5f)
            // Points with zero or negative calories get no bar but can still get an axis label.
            if (point.calories > 0f) {
                val ratio = (point.calories / axisMax).coerceIn(0f, 1f)
                val top = chartBottom - usableHeight * ratio
                rect.set(centerX - barWidth / 2f, top, centerX + barWidth / 2f, chartBottom)
                path.reset()
                // Only the top-left and top-right radius pairs are set, so the bottom corners stay
                // square on the baseline.
                path.addRoundRect(rect, floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f), Path.Direction.CW)
                canvas.drawPath(path, barPaint)
                if (tab == CalorieStatsTab.WEEK) {
                    canvas.drawText(point.calories.toInt().toString(), centerX, top - 5f * density, valuePaint)
                }
            }

            if (shouldShowLabel(index, points.size)) {
                // The shared label paint's color is set again for every labeled point so that a
                // highlight does not carry over to the next label.
                labelPaint.color = when {
                    isHighlightedDate(point, index) -> highlightedTextColor
                    else -> axisTextColor
                }
                canvas.drawText(axisLabel(point, index), centerX, height - 5f * density, labelPaint)
            }
        }
    }

    private fun isHighlightedDate(point: CalorieTrendPoint, index: Int): Boolean {
        // Highlighting applies only on the week and month tabs.
        if (tab != CalorieStatsTab.WEEK && tab != CalorieStatsTab.MONTH) return false
        if (highlightedDate.isBlank()) return false
        if (point.date.take(10) == highlightedDate) return true
        // A week point without a date falls back to comparing its slot index with the highlighted
        // day's weekday, which treats slot 0 as Monday.
        return tab == CalorieStatsTab.WEEK &&
            point.date.isBlank() &&
            index == highlightedWeekdayIndex(highlightedDate)
    }

    // Returns a Monday-based weekday index (0..6) for the date, or -1 if it can't be parsed.
    private fun highlightedWeekdayIndex(date: String): Int {
        val parts = date.split('-').mapNotNull { value -> value.toIntOrNull() }
        // Input that does not split into three integers, such as a blank string, yields -1, which
        // matches no index.
        if (parts.size != 3) return -1
        val calendar = Calendar.getInstance().apply {
            set(parts[0], parts[1] - 1, parts[2])
        }
        // Calendar numbers Sunday as 1 through Saturday as 7, so Sunday maps to (1+5)%7 = 6 and
        // Monday to (2+5)%7 = 0.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
    }

    private fun shouldShowLabel(
        index: Int,
        count: Int,
    ): Boolean = when (tab) {
        // The day tab labels indexes 0, 6, 12 and 18 plus the last index.
        CalorieStatsTab.DAY -> index == 0 || index == 6 || index == 12 || index == 18 || index == count - 1
        CalorieStatsTab.WEEK -> true
        // The month tab labels only indexes 3, 10, 17 and 24, so shorter lists show fewer labels.
        CalorieStatsTab.MONTH -> index == 3 || index == 10 || index == 17 || index == 24
        CalorieStatsTab.YEAR -> true
    }

    private fun axisLabel(
        point: CalorieTrendPoint,
        index: Int,
    ): String {
        // Week labels come from WEEK_LABELS by index, and indexes past its end get an empty label.
        if (tab == CalorieStatsTab.WEEK) return WEEK_LABELS.getOrElse(index) { "" }

        // Other tabs use the point's own label when it is not blank, cut at the first colon on the
        // day tab.
        return point.label
            .takeIf { it.isNotBlank() }
            ?.let { label ->
                when (tab) {
                    CalorieStatsTab.DAY -> label.substringBefore(':')
                    CalorieStatsTab.WEEK,
                    CalorieStatsTab.MONTH,
                    CalorieStatsTab.YEAR,
                    -> label
                }
            }
            ?: when (tab) {
                CalorieStatsTab.DAY -> index.toString()
                CalorieStatsTab.WEEK -> WEEK_LABELS.getOrElse(index) { "" }
                // The month fallback takes the last five characters of the date and turns dashes
                // into slashes.
                CalorieStatsTab.MONTH -> point.date.takeLast(5).replace('-', '/')
                // The year fallback numbers the slots starting from 1.
                CalorieStatsTab.YEAR -> (index + 1).toString()
            }
    }

    private fun niceMaximum(raw: Float): Float {
        val step = when {
            raw <= 300f -> 100f
            raw <= 900f -> 300f
            raw <= 1_800f -> 600f
            raw <= 3_000f -> 1_000f
            raw <= 9_000f -> 3_000f
            raw <= 30_000f -> 10_000f
            else -> 15_000f
        }
        // Rounds up to a multiple of the band's step: 2250 uses step 1000 and returns 3000, and
        // 450 uses step 300 and returns 600.
        return ceil(raw / step) * step
    }

    /**
     * Values of 10000 and above are shown divided by 1000 and truncated.
     */
    private fun formatAxis(value: Float): String = if (value >= 10_000f) {
        "${(value / 1_000f).toInt()}"
    } else {
        value.toInt().toString()
    }

    /**
     * Read on each access, so the paints above take their sizes from the display metrics at
     * construction.
     */
    private val density: Float
        get() = resources.displayMetrics.density

    private companion object {
        val WEEK_LABELS = listOf("", "", "", "", "", "", "")
    }
}
