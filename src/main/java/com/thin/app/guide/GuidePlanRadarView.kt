/*
 * Draws a five-axis radar chart: a dashed pentagon grid, a filled data polygon, and a badge plus
 * caption at each outer vertex. Callers pass exactly five Axis values through setAxes, which
 * stores them and invalidates. Each onDraw computes a ChartLayout (center and radius fitted inside
 * fixed margins), then draws grid, data, center ring and labels in that order, so later layers
 * paint over earlier ones. All geometry goes through vertex and axisAngle, which put axis 0
 * straight up and step clockwise by 72 degrees. Paints, paths and the badge rectangle are fields
 * reused on every draw.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin

class GuidePlanRadarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * ratio is a fraction of the outer radius, clamped to 0.28..0.92 when drawn. The badge shows
     * badgeNumber followed by badgeUnit when badgeNumber is non-empty, otherwise badgeText. The
     * caption below it follows the same rule with captionNumber, captionUnit and caption.
     * badgeColor fills the pill behind the badge text.
     */
    data class Axis(
        val caption: String,
        val badgeColor: Int,
        val ratio: Float,
        val badgeText: String? = null,
        val badgeNumber: String? = null,
        val badgeUnit: String? = null,
        val captionNumber: String? = null,
        val captionUnit: String? = null,
    )

    /**
     * Center and outer radius in pixels, recomputed on every draw from the current width and
     * height.
     */
    private data class ChartLayout(
        val cx: Float,
        val cy: Float,
        val radius: Float,
    )

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FEEBE2")
        style = Paint.Style.STROKE
        strokeWidth = dp(1f)
        /**
         * Dashes are 6dp drawn, then 6dp skipped, starting at phase 0.
         */
        pathEffect = DashPathEffect(floatArrayOf(dp(6f), dp(6f)), 0f)
    }

    private val axisLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FEEBE2")
        style = Paint.Style.STROKE
        strokeWidth = dp(1f)
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#66FEEBE2")
        style = Paint.Style.FILL
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FD8540")
        style = Paint.Style.STROKE
        strokeWidth = dp(1.5f)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    private val dataDotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FD8540")
        style = Paint.Style.FILL
    }

    private val nodePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FEEBE2")
        style = Paint.Style.FILL
    }

    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FEEBE2")
        style = Paint.Style.STROKE
        strokeWidth = dp(1.5f)
    }

    /**
     * Has no fixed color; drawBadge sets it to each axis's badgeColor right before filling that
     * axis's pill.
     */
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val badgeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.LEFT
        textSize = dp(10f)
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    private val badgeNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.LEFT
        textSize = dp(13f)
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    private val badgeUnitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.LEFT
        textSize = dp(9f)
    }

    private val captionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#000000")
        textAlign = Paint.Align.LEFT
        textSize = dp(11f)
    }

    private val captionNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#000000")
        textAlign = Paint.Align.LEFT
        textSize = dp(13f)
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    private val captionUnitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#000000")
        textAlign = Paint.Align.LEFT
        textSize = dp(10f)
    }

    /**
     * gridPath is reset and rebuilt for every ring, and dataPath once per draw, so neither keeps
     * shape between frames.
     */
    private val gridPath = Path()
    private val dataPath = Path()
    private val badgeRect = RectF()

    private var axes: List<Axis> = emptyList()

    fun setAxes(value: List<Axis>) {
        axes = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Any count other than five draws nothing, because drawData and drawLabels index axes 0
        // through 4 directly.
        if (axes.size != AXIS_COUNT) return

        val layout = chartLayout()
        drawGrid(canvas, layout)
        drawData(canvas, layout)
        canvas.drawCircle(layout.cx, layout.cy, dp(4f), centerPaint)
        drawLabels(canvas, layout)
    }

    /**
     * The radius is the smaller of what fits vertically and horizontally. Example at density 1 in
     * a 400x400 view: vertical (400-58-64)/1.809 ≈ 153.7, horizontal (400-156)/1.902 ≈ 128.3, so
     * the radius is 128.3 and cy = 58+128.3 = 186.3.
     */
    private fun chartLayout(): ChartLayout {
        val topSafeZone = dp(58f)
        val bottomSafeZone = dp(64f)
        val horizontalSafeZone = dp(78f)
        val maxRadYHeight = (height - topSafeZone - bottomSafeZone) / PENTAGON_HEIGHT_RATIO
        val maxRadXWidth = (width - horizontalSafeZone * 2) / PENTAGON_WIDTH_RATIO
        // The 48dp floor wins in very small views, and then the pentagon can spill into the
        // margins or past the view edges.
        val baseRadius = min(maxRadYHeight, maxRadXWidth).coerceAtLeast(dp(48f))
        val cx = width / 2f
        // Pentagon point-up: top vertex at -radius from center, bottom edge at +0.809*radius.
        val cy = topSafeZone + baseRadius
        return ChartLayout(cx = cx, cy = cy, radius = baseRadius)
    }

    private fun drawGrid(canvas: Canvas, layout: ChartLayout) {
        for (ring in 1..GRID_RINGS) {
            // All-ones ratios put every corner at that ring's own radius, so ring k of 5 has k/5
            // of the outer radius.
            buildPentagon(gridPath, layout.cx, layout.cy, layout.radius * ring / GRID_RINGS, FloatArray(AXIS_COUNT) { 1f })
            canvas.drawPath(gridPath, gridPaint)
        }

        for (i in 0 until AXIS_COUNT) {
            val outer = vertex(layout, i, 1f)
            canvas.drawLine(layout.cx, layout.cy, outer.first, outer.second, axisLinePaint)
        }

        // Places a dot where each ring meets each spoke, using the same ratio as the ring, so the
        // dots sit on the dashed corners.
        for (ring in 1..GRID_RINGS) {
            val ratio = ring / GRID_RINGS.toFloat()
            for (i in 0 until AXIS_COUNT) {
                val (x, y) = vertex(layout, i, ratio)
                canvas.drawCircle(x, y, dp(2.5f), nodePaint)
            }
        }
    }

    private fun drawData(canvas: Canvas, layout: ChartLayout) {
        val ratios = FloatArray(AXIS_COUNT)
        for (i in 0 until AXIS_COUNT) {
            // Values are held off the center and the outer ring. For example, 0.1 is drawn at 0.28
            // and 1.0 at 0.92. The clamped array is also used for the dots, so they land on the
            // polygon's corners.
            ratios[i] = axes[i].ratio.coerceIn(0.28f, 0.92f)
        }
        buildPentagon(dataPath, layout.cx, layout.cy, layout.radius, ratios)
        // Fill goes first so the stroke outline stays visible on top of it.
        canvas.drawPath(dataPath, fillPaint)
        canvas.drawPath(dataPath, strokePaint)
        for (i in 0 until AXIS_COUNT) {
            val (x, y) = vertex(layout, i, ratios[i])
            canvas.drawCircle(x, y, dp(3f), dataDotPaint)
        }
    }

    /**
     * Each label is anchored at its outer vertex and placed by the sign of sin. With five axes,
     * only axis 0 (sin -1) uses the top branch. Axes 2 and 3 (sin ≈ 0.809) go below. Axes 1 and 4
     * (sin ≈ -0.309) use the side branch.
     */
    private fun drawLabels(canvas: Canvas, layout: ChartLayout) {
        val topBadgeOffset = dp(18f)
        val badgeToCaptionGap = dp(11f)
        val belowCaptionOffset = dp(14f)

        for (i in 0 until AXIS_COUNT) {
            val axis = axes[i]
            val angle = axisAngle(i)
            val cosA = cos(angle).toFloat()
            val sinA = sin(angle).toFloat()

            var anchorX = layout.cx + layout.radius * cosA
            var anchorY = layout.cy + layout.radius * sinA

            val badgeSize = measureBadge(axis)
            val captionWidth = measureCaptionWidth(axis)

            val badgeCenterY: Float
            val captionBaselineY: Float

            // sinA < 0 means drawing above the center point (y smaller than cy in screen coords).
            // In this coordinate system negative sin means upward.
            if (sinA < -0.5f) {
                // Top: the caption baseline sits 18dp above the vertex, and the badge is centered
                // 11dp plus half its height above that.
                anchorY -= topBadgeOffset
                badgeCenterY = anchorY - badgeToCaptionGap - badgeSize.second / 2f
                captionBaselineY = anchorY
            } else if (sinA > 0.35f) {
                // Bottom: the badge's top edge is 18dp below the vertex. The caption baseline
                // follows 11dp plus 0.7 × 14dp = 9.8dp below the badge's bottom edge.
                anchorY += topBadgeOffset
                badgeCenterY = anchorY + badgeSize.second / 2f
                captionBaselineY = badgeCenterY + badgeSize.second / 2f + badgeToCaptionGap + belowCaptionOffset * 0.7f
            } else {
                // Side: the label column is pushed outward by 18dp plus half the wider of badge
                // and caption, so its near edge clears the vertex. For example, a 60dp badge and a
                // 40dp caption give a 48dp push, leftward on axis 4 where cos is negative.
                val horizontalPush = topBadgeOffset + max(badgeSize.first, captionWidth) / 2f
                anchorX += horizontalPush * cosA.sign
                badgeCenterY = anchorY - badgeToCaptionGap - badgeSize.second / 2f
                captionBaselineY = anchorY
            }

            drawBadge(canvas, axis, anchorX, badgeCenterY)
            drawCaption(canvas, axis, anchorX, captionBaselineY)
        }
    }

    /**
     * Repeats drawBadge's size arithmetic without drawing, returning (width, height). Both must
     * change together, or the side push and vertical spacing will not match the pill that is
     * drawn. Height comes from textSize, not font metrics: a 13dp number gives 13 + 2 × 4 = 21dp.
     */
    private fun measureBadge(axis: Axis): Pair<Float, Float> {
        val paddingX = dp(8f)
        val paddingY = dp(4f)
        val bNum = axis.badgeNumber
        val hasNum = bNum != null && bNum.isNotEmpty()
        var contentWidth: Float
        var contentHeight: Float
        if (hasNum) {
            val numW = badgeNumberPaint.measureText(axis.badgeNumber!!)
            val unitW = badgeUnitPaint.measureText(axis.badgeUnit ?: "")
            contentWidth = numW + unitW
            contentHeight = badgeNumberPaint.textSize
        } else {
            contentWidth = badgeTextPaint.measureText(axis.badgeText ?: "")
            contentHeight = badgeTextPaint.textSize
        }
        return (contentWidth + paddingX * 2f) to (contentHeight + paddingY * 2f)
    }

    /**
     * Only the width is needed, and only to size the side push in drawLabels.
     */
    private fun measureCaptionWidth(axis: Axis): Float {
        val cNum = axis.captionNumber
        if (cNum != null && cNum.isNotEmpty()) {
            val numW = captionNumberPaint.measureText(axis.captionNumber!!)
            val unitW = captionUnitPaint.measureText(axis.captionUnit ?: "")
            return numW + unitW
        }
        return captionPaint.measureText(axis.caption)
    }

    /**
     * Draws the pill centered on (cx, cy). A corner radius of half the height makes both ends
     * fully round.
     */
    private fun drawBadge(canvas: Canvas, axis: Axis, cx: Float, cy: Float): Pair<Float, Float> {
        val paddingX = dp(8f)
        val paddingY = dp(4f)
        val bNum = axis.badgeNumber
        val hasNum = bNum != null && bNum.isNotEmpty()
        val contentWidth: Float
        val contentHeight: Float
        if (hasNum) {
            val numW = badgeNumberPaint.measureText(axis.badgeNumber!!)
            val unitW = badgeUnitPaint.measureText(axis.badgeUnit ?: "")
            contentWidth = numW + unitW
            contentHeight = badgeNumberPaint.textSize
        } else {
            contentWidth = badgeTextPaint.measureText(axis.badgeText ?: "")
            contentHeight = badgeTextPaint.textSize
        }
        val width = contentWidth + paddingX * 2f
        val height = contentHeight + paddingY * 2f
        badgeRect.set(
            cx - width / 2f,
            cy - height / 2f,
            cx + width / 2f,
            cy + height / 2f,
        )
        badgePaint.color = axis.badgeColor
        canvas.drawRoundRect(badgeRect, height / 2f, height / 2f, badgePaint)
        if (hasNum) {
            val numText = axis.badgeNumber ?: ""
            val unitText = axis.badgeUnit ?: ""
            val startX = badgeRect.left + paddingX
            // The number and the unit are each vertically centered on the pill by their own font
            // metrics, and the smaller unit is then nudged 1dp lower.
            val numBaseline = centeredBaseline(badgeRect.centerY(), badgeNumberPaint)
            val unitBaseline = centeredBaseline(badgeRect.centerY(), badgeUnitPaint) + dp(1f)
            canvas.drawText(numText, startX, numBaseline, badgeNumberPaint)
            val numW = badgeNumberPaint.measureText(numText)
            // The unit starts right where the number's measured width ends. Together they fill the
            // content width that was measured for the pill.
            canvas.drawText(unitText, startX + numW, unitBaseline, badgeUnitPaint)
        } else {
            val text = axis.badgeText ?: ""
            val baseline = centeredBaseline(badgeRect.centerY(), badgeTextPaint)
            // Plain badge text is centered horizontally. The number-and-unit pair is instead
            // left-aligned at the padding, which gives the same result because the pill was sized
            // to exactly their combined width.
            canvas.drawText(text, badgeRect.centerX() - badgeTextPaint.measureText(text) / 2f, baseline, badgeTextPaint)
        }
        return width to height
    }

    /**
     * The number and unit share one baseline, and their combined width is centered on centerX.
     * Otherwise the plain caption is centered there.
     */
    private fun drawCaption(canvas: Canvas, axis: Axis, centerX: Float, baselineY: Float) {
        val cNum = axis.captionNumber
        if (cNum != null && cNum.isNotEmpty()) {
            val numText = axis.captionNumber ?: ""
            val unitText = axis.captionUnit ?: ""
            val numW = captionNumberPaint.measureText(numText)
            val unitW = captionUnitPaint.measureText(unitText)
            val totalW = numW + unitW
            val startX = centerX - totalW / 2f
            canvas.drawText(numText, startX, baselineY, captionNumberPaint)
            canvas.drawText(unitText, startX + numW, baselineY, captionUnitPaint)
            return
        }
        val text = axis.caption
        val width = captionPaint.measureText(text)
        canvas.drawText(text, centerX - width / 2f, baselineY, captionPaint)
    }

    private fun centeredBaseline(centerY: Float, paint: Paint): Float {
        val metrics = paint.fontMetrics
        // Ascent is negative and descent positive, so this puts the middle of the glyph box at
        // centerY. For example, ascent -10 and descent 3 give a baseline of centerY + 3.5.
        return centerY - (metrics.ascent + metrics.descent) / 2f
    }

    /**
     * Clears the path, then joins one corner per axis at radius × ratios[i] and closes it. ratios
     * needs at least AXIS_COUNT entries.
     */
    private fun buildPentagon(
        path: Path,
        cx: Float,
        cy: Float,
        radius: Float,
        ratios: FloatArray,
    ) {
        path.reset()
        for (i in 0 until AXIS_COUNT) {
            val (x, y) = vertex(cx, cy, radius, i, ratios[i])
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }

    private fun vertex(layout: ChartLayout, index: Int, ratio: Float): Pair<Float, Float> =
        vertex(layout.cx, layout.cy, layout.radius, index, ratio)

    /**
     * Moves distance = radius × ratio from the center along the axis angle. Screen y grows
     * downward, so a negative sin gives a point above the center.
     */
    private fun vertex(cx: Float, cy: Float, radius: Float, index: Int, ratio: Float): Pair<Float, Float> {
        val angle = axisAngle(index)
        val distance = radius * ratio
        val x = cx + distance * cos(angle).toFloat()
        val y = cy + distance * sin(angle).toFloat()
        return x to y
    }

    /**
     * Index 0 gives -90°, straight up. Each index adds 72°, so 1 → -18°, 2 → 54°, 3 → 126°, 4 →
     * 198°, running clockwise on screen.
     */
    private fun axisAngle(index: Int): Double = 2.0 * PI * index / AXIS_COUNT - PI / 2.0

    /**
     * Converts dp to pixels with the display density; 4dp at density 2.75 is 11px.
     */
    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    companion object {
        /**
         * Public so callers can build lists of the exact size onDraw requires.
         */
        const val AXIS_COUNT = 5
        private const val GRID_RINGS = 5
        // Point-up pentagon proportions relative to radius, measured from the
        // top vertex (y = cy - radius) to the bottom edge midpoint.
        private val PENTAGON_HEIGHT_RATIO = (sin(Math.toRadians(54.0)) + 1.0).toFloat()
        /**
         * The widest span is between axes 1 and 4, each cos 18° × radius from center, about 1.902
         * radii in total. The height ratio is about 1 + 0.809 = 1.809.
         */
        private val PENTAGON_WIDTH_RATIO = (cos(Math.toRadians(18.0)) * 2.0).toFloat()
    }
}
