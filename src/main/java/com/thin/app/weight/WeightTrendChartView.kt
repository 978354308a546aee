/*
 * Draws a weight trend as a line chart with a dashed grid every half kilogram, an optional dashed
 * goal line, a gradient fill under the line, point markers and value labels, and lets touch select
 * one point. setData stores the points and goal, clears the selection and position caches, and
 * recomputes the vertical range. onDraw then lays the points out and stores their screen positions
 * in plottedCache. onTouchEvent reads that cache through nearestPlottedIndex, so selection works
 * only after at least one draw that follows setData. visibleValueIndices picks value labels
 * greedily so they do not overlap.
 */
package com.thin.app.weight

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.thin.app.R
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor

class WeightTrendChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Right-aligned so each axis label ends 6dp left of the plot area.
     */
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_label)
        textSize = 10f * density
        textAlign = Paint.Align.RIGHT
    }

    private val xLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_label)
        textSize = 11f * density
        textAlign = Paint.Align.CENTER
    }

    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        textSize = 10f * density
        textAlign = Paint.Align.CENTER
    }

    private val selectedValuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        textSize = 12f * density
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        style = Paint.Style.STROKE
        strokeWidth = 1.8f * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Has no color of its own; onDraw gives it a new vertical gradient shader on every draw.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val pointFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_on_primary)
        style = Paint.Style.FILL
    }

    private val pointStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        style = Paint.Style.STROKE
        strokeWidth = 1.6f * density
    }

    private val selectedFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        style = Paint.Style.FILL
    }

    private val selectedStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_on_primary)
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }

    private val goalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.weight_chart_goal)
        style = Paint.Style.STROKE
        strokeWidth = 1.2f * density
        pathEffect = DashPathEffect(floatArrayOf(5f * density, 4f * density), 0f)
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.water_chart_grid)
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
        pathEffect = DashPathEffect(floatArrayOf(4f * density, 3.5f * density), 0f)
    }

    private var points: List<WeightChartPoint> = emptyList()
    private var goalKg: Float? = null
    /**
     * Placeholder range; setData replaces it through computeRange.
     */
    private var minY = 50f
    private var maxY = 55f

    private val linePath = Path()
    private val fillPath = Path()

    private val lineColor = ContextCompat.getColor(context, R.color.brand_primary)

    /**
     * Screen positions of only the points with a non-null weight, in point order, so its indices
     * can differ from indices into points. It is rebuilt in onDraw and emptied by setData until
     * the next draw.
     */
    private var plottedCache: List<Pair<Float, Float>> = emptyList()
    /**
     * Weights that line up index for index with plottedCache.
     */
    private var plottedWeightCache: List<Float> = emptyList()

    /**
     * Index into plottedCache, or -1 when nothing is selected.
     */
    private var selectedIndex = -1

    init {
        isClickable = true
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setData(points: List<WeightChartPoint>, goalKg: Float?) {
        this.points = points
        // A goal of zero or less is treated as no goal.
        this.goalKg = goalKg?.takeIf { it > 0 }
        selectedIndex = -1
        plottedCache = emptyList()
        plottedWeightCache = emptyList()
        computeRange()
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            -> {
                // Stops a scrolling parent from taking over the gesture, so dragging across the
                // chart keeps moving the selection.
                parent?.requestDisallowInterceptTouchEvent(true)
                val hit = nearestPlottedIndex(event.x, event.y)
                if (hit != selectedIndex) {
                    selectedIndex = hit
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                // A click is reported only when a point is selected.
                if (selectedIndex >= 0) performClick()
                return true
            }
            // Cancel leaves the current selection in place.
            MotionEvent.ACTION_CANCEL -> return true
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    private fun nearestPlottedIndex(x: Float, y: Float): Int {
        if (plottedCache.isEmpty()) return -1
        // A point counts as a direct hit only within 36dp of straight-line distance.
        val maxDistPx = MIN_AXIS_LABEL_SPACING_DP * density
        var bestIndex = -1
        var bestDist = Float.MAX_VALUE
        plottedCache.forEachIndexed { index, (px, py) ->
            val dx = kotlin.math.abs(px - x)
            val dy = kotlin.math.abs(py - y)
            // The vertical offset counts at 0.35 of its square, so horizontal closeness wins. For
            // example, dx 20 and dy 30 score 400 + 315 = 715.
            val dist = dx * dx + dy * dy * 0.35f
            if (dist < bestDist && kotlin.math.hypot(dx.toDouble(), dy.toDouble()) <= maxDistPx) {
                bestDist = dist
                bestIndex = index
            }
        }
        if (bestIndex >= 0) return bestIndex
        // Inside the plot area, fall back to the point closest horizontally.
        val left = 36f * density
        val right = width - 8f * density
        val top = 20f * density
        val bottom = height - 22f * density
        // A touch outside the plot area keeps whatever is already selected.
        if (x !in left..right || y !in top..bottom) return selectedIndex
        return plottedCache.indices.minByOrNull { index ->
            kotlin.math.abs(plottedCache[index].first - x)
        } ?: -1
    }

    private fun computeRange() {
        val allValues = points.mapNotNull { it.weightKg }.toMutableList()
        goalKg?.let { allValues.add(it) }
        // With no weights and no goal, a fixed 50 to 52.5 range still gives a grid to draw.
        if (allValues.isEmpty()) {
            minY = 50f
            maxY = 52.5f
            return
        }
        val rawMin = allValues.min()
        val rawMax = allValues.max()
        // The spread is at least 0.4, so the padding is at least 0.1kg on each side.
        val spread = (rawMax - rawMin).coerceAtLeast(0.4f)
        val pad = spread * 0.25f
        // Bounds snap outward to half kilograms. For weights 70.2 and 71.0: the padding is 0.2, lo
        // is 70.0 and hi is 71.5.
        var lo = floor((rawMin - pad) * 2f) / 2f
        var hi = ceil((rawMax + pad) * 2f) / 2f
        val minSpan = 2.5f
        // Ranges narrower than 2.5kg are re-centred. In the example, mid is 70.6, lo becomes
        // floor(138.7)/2 = 69.0 and hi becomes 71.5.
        if (hi - lo < minSpan) {
            val mid = (rawMin + rawMax) / 2f
            lo = floor((mid - minSpan / 2f) * 2f) / 2f
            hi = lo + minSpan
            // Widens both ends by 0.5 until every weight and the goal fit inside.
            while (rawMin < lo || rawMax > hi || (goalKg != null && (goalKg!! < lo || goalKg!! > hi))) {
                lo -= 0.5f
                hi += 0.5f
            }
        }
        minY = lo
        maxY = hi
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val left = 36f * density
        val right = width - 8f * density
        val top = 20f * density
        val bottom = height - 22f * density
        // When the view is too small, nothing is drawn and plottedCache keeps its previous
        // contents.
        if (right <= left || bottom <= top) return

        // Kept at 0.5 or more so yFor never divides by zero.
        val range = (maxY - minY).coerceAtLeast(0.5f)
        fun yFor(kg: Float): Float {
            val t = (maxY - kg) / range
            return top + t * (bottom - top)
        }

        val idealYStep = 0.5f
        val minLabelSpacing = MIN_AXIS_LABEL_SPACING_DP * density
        // For example, a 300px plot height with a range of 2.5 gives 60px between grid lines. At
        // density 2 the labels need 72px, so labelStep is ceil(1.2) = 2 and every other line gets
        // a label.
        val gridSpacingPx = (bottom - top) * (idealYStep / range)
        // Label only every n-th grid line so axis labels don't crowd.
        val labelStep = ceil(minLabelSpacing / gridSpacingPx.coerceAtLeast(1f))
            .toInt().coerceAtLeast(1)

        // Starts at maxY, a half-kilogram multiple once computeRange has run. The 0.001 tolerance
        // lets float drift still draw the line at minY.
        var badge = maxY
        var stepIndex = 0
        while (badge >= minY - 0.001f) {
            val y = yFor(badge)
            canvas.drawLine(left, y, right, y, gridPaint)
            if (stepIndex % labelStep == 0) {
                canvas.drawText(
                    formatValue(badge),
                    left - 6f * density,
                    y + 3.5f * density,
                    axisPaint,
                )
            }
            badge -= 0.5f
            stepIndex++
        }

        if (points.isEmpty()) {
            drawGoal(canvas, left, right, top, bottom, ::yFor)
            return
        }

        val n = points.size
        // Each point gets an equal-width slot and sits at the slot's centre. A null weight keeps
        // its slot but adds no point, so the line bridges straight across it.
        val step = (right - left) / n.coerceAtLeast(1)
        val plotted = mutableListOf<Pair<Float, Float>>()
        val plottedWeights = mutableListOf<Float>()

        points.forEachIndexed { index, point ->
            val x = left + step * (index + 0.5f)
            point.weightKg?.let { kg ->
                val ny = yFor(kg)
                plotted.add(x to ny)
                plottedWeights.add(kg)
            }

            if (point.label.isNotBlank()) {
                // Smaller x labels are used from 12 points up so they fit their slots.
                xLabelPaint.textSize = if (n >= 12) 9f * density else 11f * density
                canvas.drawText(point.label, x, height - 4f * density, xLabelPaint)
            }
        }

        plottedCache = plotted
        plottedWeightCache = plottedWeights
        // A selection left over from a longer list is dropped.
        if (selectedIndex >= plotted.size) selectedIndex = -1
        if (plotted.isEmpty()) {
            drawGoal(canvas, left, right, top, bottom, ::yFor)
            return
        }

        linePath.reset()
        fillPath.reset()
        plotted.forEachIndexed { index, (x, y) ->
            if (index == 0) {
                linePath.moveTo(x, y)
                // The fill starts on the bottom edge, follows the line and closes back down to the
                // bottom edge.
                fillPath.moveTo(x, bottom)
                fillPath.lineTo(x, y)
            } else {
                linePath.lineTo(x, y)
                fillPath.lineTo(x, y)
            }
        }
        fillPath.lineTo(plotted.last().first, bottom)
        fillPath.close()

        // The gradient begins at the highest point (smallest y), so the strongest alpha of 61 sits
        // at the peak and fades to transparent at the bottom.
        val gradientTop = plotted.minOf { it.second }
        fillPaint.shader = LinearGradient(
            0f,
            gradientTop,
            0f,
            bottom,
            intArrayOf(
                ColorUtils.setAlphaComponent(lineColor, 61),
                ColorUtils.setAlphaComponent(lineColor, 0),
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP,
        )
        canvas.drawPath(fillPath, fillPaint)

        // The goal line is drawn after the fill and before the line, so the weight line stays on
        // top.
        drawGoal(canvas, left, right, top, bottom, ::yFor)
        canvas.drawPath(linePath, linePaint)

        val pointRadius = 3.2f * density
        val selectedRadius = 5f * density
        valuePaint.textSize = if (plotted.size >= 20) 9f * density else 10f * density

        // Passing the selected index reserves room for its larger label before any other label is
        // placed.
        val visibleValueIndices = visibleValueIndices(plotted, plottedWeights, selectedIndex)
        plotted.forEachIndexed { index, (x, y) ->
            val kg = plottedWeights.getOrNull(index) ?: return@forEachIndexed
            val isSelected = index == selectedIndex
            if (isSelected) {
                canvas.drawCircle(x, y, selectedRadius, selectedFillPaint)
                canvas.drawCircle(x, y, selectedRadius, selectedStrokePaint)
            } else {
                canvas.drawCircle(x, y, pointRadius, pointFillPaint)
                canvas.drawCircle(x, y, pointRadius, pointStrokePaint)
            }
            // The selected point's value is drawn separately below, larger and higher.
            if (!isSelected && index in visibleValueIndices) {
                canvas.drawText(formatValue(kg), x, y - 7f * density, valuePaint)
            }
        }

        val selected = plotted.getOrNull(selectedIndex)
        val selectedKg = plottedWeights.getOrNull(selectedIndex)
        if (selected != null && selectedKg != null) {
            val (sx, sy) = selected
            canvas.drawText(formatValue(selectedKg), sx, sy - 10f * density, selectedValuePaint)
        }
    }

    /**
     * Returns the indices into plotted whose value labels can be drawn without overlapping. Boxes
     * are placed greedily in priority order, and a label is shown only if its padded box clears
     * every box already placed.
     */
    private fun visibleValueIndices(
        plotted: List<Pair<Float, Float>>,
        weights: List<Float>,
        reservedIndex: Int = -1,
    ): Set<Int> {
        if (plotted.isEmpty()) return emptySet()

        data class LabelBox(
            val cx: Float,
            val cy: Float,
            val halfW: Float,
            val halfH: Float,
        )

        // Two axis-aligned boxes overlap only when their centres are closer than the sum of their
        // half sizes on both axes.
        fun overlaps(a: LabelBox, b: LabelBox): Boolean {
            return kotlin.math.abs(a.cx - b.cx) < (a.halfW + b.halfW) &&
                kotlin.math.abs(a.cy - b.cy) < (a.halfH + b.halfH)
        }

        val placed = mutableListOf<LabelBox>()
        val visible = mutableSetOf<Int>()

        // The selected label's box is placed first, so no other label can cover it.
        if (reservedIndex in plotted.indices) {
            val (x, y) = plotted[reservedIndex]
            val label = formatValue(weights[reservedIndex])
            placed.add(
                LabelBox(
                    cx = x,
                    cy = y - 10f * density,
                    halfW = selectedValuePaint.measureText(label) / 2f + 4f * density,
                    halfH = selectedValuePaint.textSize / 2f + 3f * density,
                ),
            )
        } else if (plotted.size <= 7) {
            // With no selection and 7 or fewer points, every label is shown with no overlap check.
            return plotted.indices.toSet()
        }

        // Max, min, first and last values get the first chance at a label.
        val priority = mutableListOf<Int>()
        // These priorities apply only with no selection; with a selection, the order is plain left
        // to right.
        if (reservedIndex !in plotted.indices) {
            weights.indices.maxByOrNull { weights[it] }?.let(priority::add)
            weights.indices.minByOrNull { weights[it] }?.let(priority::add)
            priority.add(0)
            priority.add(plotted.lastIndex)
        }
        // distinct keeps each index at its first position, so the priority entries are tried
        // before the rest.
        priority.addAll(plotted.indices)

        priority.distinct().forEach { index ->
            if (index == reservedIndex) return@forEach
            val (x, y) = plotted[index]
            val label = formatValue(weights[index])
            val box = LabelBox(
                cx = x,
                cy = y - 7f * density,
                halfW = valuePaint.measureText(label) / 2f + 3f * density,
                halfH = valuePaint.textSize / 2f + 2f * density,
            )
            if (placed.none { overlaps(it, box) }) {
                placed.add(box)
                visible.add(index)
            }
        }
        return visible
    }

    private fun drawGoal(
        canvas: Canvas,
        left: Float,
        right: Float,
        top: Float,
        bottom: Float,
        yFor: (Float) -> Float,
    ) {
        val goal = goalKg ?: return
        // A goal outside the current minY to maxY range is not drawn.
        if (goal < minY || goal > maxY) return
        val gy = yFor(goal)
        canvas.drawLine(left, gy, right, gy, goalPaint)
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    private fun formatValue(kg: Float): String = String.format(Locale.US, "%.1f", kg)

    /**
     * Read from resources on every access rather than cached.
     */
    private val density: Float
        get() = resources.displayMetrics.density

    private companion object {
        /**
         * Used both as the touch hit radius and as the minimum spacing between axis labels.
         */
        private const val MIN_AXIS_LABEL_SPACING_DP = 36f
    }
}
