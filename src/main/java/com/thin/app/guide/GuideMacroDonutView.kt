/*
 * Draws a ring split into three coloured arcs for the carb, protein and fat shares, running
 * clockwise from the top, then paints a white disc over the middle. bind replaces the three shares
 * and redraws. Colours stay fixed by position, so the first share always uses the first colour.
 * Until bind is called, shares of 0.45, 0.30 and 0.25 are shown.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class GuideMacroDonutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private data class Slice(
        val color: Int,
        val ratio: Float
    )

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
    }

    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val arcRect = RectF()
    private var slices = listOf(
        Slice(Color.parseColor("#F5C451"), 0.45f),
        Slice(Color.parseColor("#F27A5A"), 0.30f),
        Slice(Color.parseColor("#8BBF5A"), 0.25f)
    )

    fun bind(carbRatio: Float, proteinRatio: Float, fatRatio: Float) {
        slices = listOf(
            Slice(Color.parseColor("#F5C451"), carbRatio),
            Slice(Color.parseColor("#F27A5A"), proteinRatio),
            Slice(Color.parseColor("#8BBF5A"), fatRatio)
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = dp(11f)
        // The stroke is centred on the arc bounds, so insetting by half the stroke plus 1dp keeps
        // the whole ring inside the view.
        val pad = stroke / 2f + dp(1f)
        arcRect.set(pad, pad, width - pad, height - pad)
        arcPaint.strokeWidth = stroke

        // -90 degrees is twelve o'clock. Each slice then moves start on by its full sweep, so arcs
        // follow one another without overlapping.
        var start = -90f
        slices.forEach { slice ->
            val sweep = 360f * slice.ratio
            arcPaint.color = slice.color
            // Each arc is drawn 3 degrees shorter than its share to leave a gap before the next
            // one, but never less than 1 degree. A ratio of 0.25 gives a sweep of 90, and 87 is
            // drawn.
            canvas.drawArc(arcRect, start, (sweep - 3f).coerceAtLeast(1f), false, arcPaint)
            start += sweep
        }

        // In a square view the arc's centre line lies at half the side minus half the stroke minus
        // 1dp, so this radius reaches exactly to the ring's inner edge.
        val holeRadius = minOf(width, height) / 2f - stroke - dp(1f)
        canvas.drawCircle(width / 2f, height / 2f, holeRadius, holePaint)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density
}
