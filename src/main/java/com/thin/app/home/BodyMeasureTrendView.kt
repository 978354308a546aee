/*
 * Draws a line chart of body-measure trend points with dashed grid rows, dot markers and date
 * labels along the bottom. setData stores the list and invalidates, so onDraw reads it on the next
 * frame. onDraw scales the parseable values between their min and max, then calls drawLabels,
 * which uses the same index-to-x mapping. One Paint is shared and reconfigured before each drawing
 * step, so every step sets the style, color, width, alignment or path effect it relies on.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import java.util.Locale

class BodyMeasureTrendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var points: List<DimensionTrendPointPayload> = emptyList()

    fun setData(value: List<DimensionTrendPointPayload>) {
        points = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val left = 12.dp.toFloat()
        val right = width.toFloat() - 12.dp
        val top = 12.dp.toFloat()
        val bottom = height.toFloat() - 28.dp

        paint.strokeWidth = 1.dp.toFloat()
        paint.color = Color.parseColor("#ECEFE8")
        paint.pathEffect = DashPathEffect(floatArrayOf(2.dp.toFloat(), 3.dp.toFloat()), 0f)
        // Four rows sit at fractions 0, 1/3, 2/3 and 1 of the plot height. The dash effect is
        // cleared afterwards so the trend line draws solid.
        repeat(4) { i ->
            val y = top + (bottom - top) * i / 3f
            canvas.drawLine(left, y, right, y, paint)
        }
        paint.pathEffect = null

        // Unparseable values are dropped but keep their original index. The line bridges the gap,
        // while the x spacing still counts the missing entries.
        val values = points.mapIndexedNotNull { index, point ->
            val value = point.value.toFloatOrNull()
            value?.let { index to it }
        }
        // When nothing parses, a centred placeholder is drawn and the date labels still appear.
        if (values.isEmpty()) {
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = 11f * density
            paint.color = Color.parseColor("#AAAAAA")
            canvas.drawText("暂无数据", width / 2f, (top + bottom) / 2f, paint)
            paint.textAlign = Paint.Align.LEFT
            drawLabels(canvas, left, right)
            return
        }

        val minValue = values.minOf { it.second }
        val maxValue = values.maxOf { it.second }
        // Equal values would give a zero range. Falling back to 1 avoids dividing by zero and puts
        // every point in the lowest band.
        val range = (maxValue - minValue).takeIf { it > 0f } ?: 1f

        fun xPos(index: Int) = if (points.size <= 1) {
            (left + right) / 2f
        } else {
            left + (right - left) * index / (points.size - 1)
        }

        // Values fill the middle 72% of the height: minValue lands 14% above bottom, and maxValue
        // lands 86% above it.
        fun yPos(value: Float) = bottom - (bottom - top) * ((value - minValue) / range) * 0.72f - (bottom - top) * 0.14f

        val path = Path()
        values.forEachIndexed { index, indexed ->
            val x = xPos(indexed.first)
            val y = yPos(indexed.second)
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2.dp.toFloat()
        paint.color = Color.parseColor("#82955A")
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.FILL
        values.forEachIndexed { index, indexed ->
            val x = xPos(indexed.first)
            val y = yPos(indexed.second)
            if (index == values.lastIndex) {
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                canvas.drawCircle(x, y, 5.5f.dp, paint)
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 1.2f.dp
                paint.color = Color.parseColor("#91A66B")
                canvas.drawCircle(x, y, 5.5f.dp, paint)
                paint.style = Paint.Style.FILL
                paint.color = Color.parseColor("#91A66B")
                canvas.drawCircle(x, y, 2.8f.dp, paint)
            } else {
                paint.color = Color.parseColor("#82955A")
                canvas.drawCircle(x, y, 2.dp.toFloat(), paint)
            }
        }

        drawLabels(canvas, left, right)
    }

    private fun drawLabels(canvas: Canvas, left: Float, right: Float) {
        if (points.isEmpty()) return
        paint.textSize = 8f * density
        paint.color = Color.parseColor("#AAAAAA")
        paint.textAlign = Paint.Align.CENTER
        // Picks up to five evenly spread indexes. For 3 points, 0,0,1,1,2 collapses to 0,1,2 after
        // distinct.
        val indexes = (0..4)
            .map { i -> if (points.size <= 1) 0 else i * (points.size - 1) / 4 }
            .distinct()
        indexes.forEach { index ->
            val date = points[index].date
            // Ten-character dates use characters 5 to 9, with hyphens replaced and a suffix added.
            // Seven-character dates show only the month number. Shorter strings are shown as they
            // are.
            val label = when {
                date.length >= 10 -> "${date.substring(5, 10).replace("-", "月")}日"
                date.length >= 7 -> date.substring(5, 7).toIntOrNull()?.let { String.format(Locale.CHINA, "%d月", it) } ?: date
                else -> date
            }
            val x = if (points.size <= 1) {
                (left + right) / 2f
            } else {
                left + (right - left) * index / (points.size - 1)
            }
            canvas.drawText(label, x, height - 8.dp.toFloat(), paint)
        }
        paint.textAlign = Paint.Align.LEFT
    }

    private val Int.dp: Int
        get() = (this * density + 0.5f).toInt()

    private val Float.dp: Float
        get() = this * density
}
