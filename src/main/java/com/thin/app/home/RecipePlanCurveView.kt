/*
 * Preview of a recipe plan: a falling curve from the plan's first day to its last, with a dot and
 * a date label ("M/d") under each end. setRange gives the first day and the plan's length in
 * days; the last day is durationDays - 1 days after the first.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.thin.app.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RecipePlanCurveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val dateFormat = SimpleDateFormat("M/d", Locale.getDefault())
    private val lineColor = context.getColor(R.color.brand_primary)
    private val curvePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        style = Paint.Style.STROKE
        strokeWidth = 3f.dp
        strokeCap = Paint.Cap.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        style = Paint.Style.FILL
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.home_text_secondary)
        textSize = 12f.dp
    }
    private val curvePath = Path()
    private val fillPath = Path()

    /** Labels of the first and last plan day; empty until setRange is called. */
    private var startLabel = ""
    private var endLabel = ""

    fun setRange(startMillis: Long, durationDays: Int) {
        val end = Calendar.getInstance().apply {
            timeInMillis = startMillis
            add(Calendar.DAY_OF_YEAR, (durationDays - 1).coerceAtLeast(0))
        }
        startLabel = dateFormat.format(startMillis)
        endLabel = dateFormat.format(end.time)
        contentDescription = "$startLabel - $endLabel"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        val pad = 16f.dp
        val labelHeight = textPaint.textSize + 8f.dp
        val left = pad
        val right = width - pad
        val top = pad
        val bottom = height - pad - labelHeight
        if (right <= left || bottom <= top) return

        // A cubic that leaves the start flat, drops through the middle and levels out at the end.
        curvePath.reset()
        curvePath.moveTo(left, top)
        curvePath.cubicTo(left + (right - left) * 0.45f, top, left + (right - left) * 0.55f, bottom, right, bottom)

        fillPath.reset()
        fillPath.addPath(curvePath)
        fillPath.lineTo(right, height - labelHeight)
        fillPath.lineTo(left, height - labelHeight)
        fillPath.close()
        fillPaint.shader = LinearGradient(
            0f, top, 0f, height - labelHeight,
            (lineColor and 0x00FFFFFF) or 0x40000000, Color.TRANSPARENT, Shader.TileMode.CLAMP
        )
        canvas.drawPath(fillPath, fillPaint)
        canvas.drawPath(curvePath, curvePaint)
        canvas.drawCircle(left, top, 4f.dp, dotPaint)
        canvas.drawCircle(right, bottom, 4f.dp, dotPaint)

        val baseline = height - 6f.dp
        canvas.drawText(startLabel, left, baseline, textPaint)
        canvas.drawText(endLabel, right - textPaint.measureText(endLabel), baseline, textPaint)
    }

    private val Float.dp: Float
        get() = this * resources.displayMetrics.density
}
