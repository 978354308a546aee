/*
 * Draws the weight-over-duration curve of the plan: a soft area under a smooth line that falls
 * from the starting weight at the left edge to the target at the right edge, with a dot at each
 * end. The exclusive plan style uses the plan page's green; the default style the brand colour.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.thin.app.R

class GuideDurationChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val linePath = Path()
    private val areaPath = Path()
    private var lineColor = ContextCompat.getColor(context, R.color.brand_primary)

    fun setExclusivePlanStyle(exclusive: Boolean) {
        lineColor = if (exclusive) Color.parseColor("#6D8E3E") else ContextCompat.getColor(context, R.color.brand_primary)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dot = 5f * resources.displayMetrics.density
        val left = dot
        val right = width - dot
        val top = dot * 2f
        val bottom = height - dot * 2f
        linePath.reset()
        linePath.moveTo(left, top)
        linePath.cubicTo(left + (right - left) * 0.45f, top, left + (right - left) * 0.55f, bottom, right, bottom)
        areaPath.set(linePath)
        areaPath.lineTo(right, height.toFloat())
        areaPath.lineTo(left, height.toFloat())
        areaPath.close()
        areaPaint.color = ColorUtils.setAlphaComponent(lineColor, 40)
        canvas.drawPath(areaPath, areaPaint)
        linePaint.color = lineColor
        canvas.drawPath(linePath, linePaint)
        dotPaint.color = lineColor
        canvas.drawCircle(left, top, dot, dotPaint)
        canvas.drawCircle(right, bottom, dot, dotPaint)
    }
}
