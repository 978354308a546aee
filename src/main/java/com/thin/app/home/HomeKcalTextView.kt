/*
 * Draws a kcal number followed by a unit string, with a white outline under a coloured fill. It
 * morphs text size, outline width, gap and baseline between a compact home layout and a larger
 * detail layout. The morph amount is computed in onDraw from the view's visible size and scale
 * compared with fixed home and detail dp sizes, so animating bounds, clip or scale drives it
 * without extra state. setKcal changes the text and triggers a remeasure and a redraw.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.thin.app.R
import kotlin.math.abs
import kotlin.math.ceil

class HomeKcalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val outlineWidth = HOME_OUTLINE_DP * density
    private val typeface = ResourcesCompat.getFont(context, R.font.fredoka_one_regular)
    private val fillColor = ContextCompat.getColor(context, R.color.home_ring_ok)
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.typeface = this@HomeKcalTextView.typeface
        textSize = HOME_NUMBER_SIZE_DP * density
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val unitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = HOME_UNIT_SIZE_DP * density
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * The layout editor preview shows a sample value instead of 0.
     */
    private var value = if (isInEditMode) "320" else "0"
    private val unit = resources.getString(R.string.home_kcal)

    fun setKcal(kcal: Int) {
        val nextValue = kcal.toString()
        // An unchanged value returns early, which avoids a relayout and a redraw.
        if (nextValue == value) return
        value = nextValue
        contentDescription = "$nextValue$unit"
        // A relayout is needed because the measured width depends on the number of digits.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measurement uses the paints' current text sizes, which onDraw last set, and adds room
        // for the outline on both sides.
        val textWidth = ceil(
            valuePaint.measureText(value) + unitPaint.measureText(unit) +
                outlineWidth * 2f + paddingLeft + paddingRight
        ).toInt()
        val metrics = valuePaint.fontMetrics
        val textHeight = ceil(
            metrics.descent - metrics.ascent + outlineWidth * 2f + paddingTop + paddingBottom
        ).toInt()
        val contentWidth = textWidth.coerceAtLeast(suggestedMinimumWidth)
        val contentHeight = textHeight.coerceAtLeast(suggestedMinimumHeight)
        setMeasuredDimension(
            resolveSize(contentWidth, widthMeasureSpec),
            resolveSize(contentHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Text sizes are interpolated before any measuring, so the centring below uses the sizes
        // that are actually drawn.
        val expansion = transitionProgress()
        valuePaint.textSize = lerp(HOME_NUMBER_SIZE_DP, DETAIL_NUMBER_SIZE_DP, expansion) * density
        unitPaint.textSize = lerp(HOME_UNIT_SIZE_DP, DETAIL_UNIT_SIZE_DP, expansion) * density
        val gap = lerp(0f, 2f, expansion) * density
        val totalWidth = valuePaint.measureText(value) + gap + unitPaint.measureText(unit)
        val left = (width - totalWidth) / 2f
        val unitLeft = left + valuePaint.measureText(value) + gap
        val metrics = valuePaint.fontMetrics
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit vertically centred.
        val homeBaseline = height / 2f - (metrics.ascent + metrics.descent) / 2f
        val detailBaseline = height * 0.75f
        val baseline = lerp(homeBaseline, detailBaseline, expansion)
        val outline = lerp(HOME_OUTLINE_DP, DETAIL_NUMBER_OUTLINE_DP, expansion) * density

        // The white stroke pass is drawn first and the fill is painted over it, so only the part
        // of the outline outside each glyph stays visible.
        configurePaints(Paint.Style.STROKE, Color.WHITE, outline)
        // The unit outline stays at the home width whatever the expansion is, and only the
        // number's outline grows.
        unitPaint.strokeWidth = HOME_OUTLINE_DP * density
        canvas.drawText(value, left, baseline, valuePaint)
        canvas.drawText(unit, unitLeft, baseline, unitPaint)

        configurePaints(Paint.Style.FILL, fillColor, 0f)
        canvas.drawText(value, left, baseline, valuePaint)
        canvas.drawText(unit, unitLeft, baseline, unitPaint)
    }

    private fun transitionProgress(): Float {
        // A null clipBounds means the full view size is used, and a smaller clip lowers the
        // progress.
        val visibleWidth = minOf(width.toFloat(), clipBounds?.width()?.toFloat() ?: width.toFloat())
        val visibleHeight = minOf(height.toFloat(), clipBounds?.height()?.toFloat() ?: height.toFloat())
        // For example, a visible width of 185dp at scale 1 gives (185 - 120) / 130 = 0.5, and a
        // height of 59dp gives (59 - 36) / 46 = 0.5. Taking the minimum means both dimensions must
        // grow before the text expands.
        val widthProgress = (visibleWidth * abs(scaleX) / density - HOME_WIDTH_DP) /
            (DETAIL_WIDTH_DP - HOME_WIDTH_DP)
        val heightProgress = (visibleHeight * abs(scaleY) / density - HOME_HEIGHT_DP) /
            (DETAIL_HEIGHT_DP - HOME_HEIGHT_DP)
        // Sizes below home or above detail clamp to 0 or 1.
        return minOf(widthProgress, heightProgress).coerceIn(0f, 1f)
    }

    private fun configurePaints(style: Paint.Style, color: Int, strokeWidth: Float) {
        valuePaint.style = style
        valuePaint.color = color
        valuePaint.strokeWidth = strokeWidth
        unitPaint.style = style
        unitPaint.color = color
        unitPaint.strokeWidth = strokeWidth
    }

    private fun lerp(start: Float, end: Float, progress: Float): Float {
        // For example, the number size going from 16 to 58 at progress 0.5 gives 37.
        return start + (end - start) * progress
    }

    /**
     * All values are in dp and are multiplied by density where they are used.
     */
    private companion object {
        const val HOME_WIDTH_DP = 120f
        const val DETAIL_WIDTH_DP = 250f
        const val HOME_HEIGHT_DP = 36f
        const val DETAIL_HEIGHT_DP = 82f
        const val HOME_NUMBER_SIZE_DP = 16f
        const val DETAIL_NUMBER_SIZE_DP = 58f
        const val HOME_UNIT_SIZE_DP = 10f
        const val DETAIL_UNIT_SIZE_DP = 22f
        const val HOME_OUTLINE_DP = 4f
        const val DETAIL_NUMBER_OUTLINE_DP = 6f
    }
}
