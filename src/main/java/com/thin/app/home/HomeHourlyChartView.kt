/*
 * Draws 24 rounded hourly bars, scaled against the largest value, over a dashed baseline with 0,
 * 12 and 24 axis labels. setValues turns any input into exactly 24 non-negative values, sets an
 * accessibility description and requests a redraw. onDraw reads that list on every frame.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class HomeHourlyChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var values: List<Float> = List(24) { 0f }

    fun setValues(data: List<Float>) {
        // Missing hours become 0, entries past index 23 are ignored, and negative values are
        // clamped to 0.
        values = List(24) { index -> data.getOrElse(index) { 0f }.coerceAtLeast(0f) }
        contentDescription = values
            .mapIndexed { hour, value -> "$hour: ${value.toInt()}" }
            .joinToString(", ")
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val bottom = height - 16f * density
        val start = 2f * density
        val chartWidth = width - 4f * density
        paint.color = Color.rgb(0xD8, 0xDB, 0xD1)
        paint.strokeWidth = density
        paint.pathEffect = DashPathEffect(floatArrayOf(3f * density, 3f * density), 0f)
        canvas.drawLine(start, bottom, width - start, bottom, paint)
        paint.pathEffect = null
        paint.color = Color.rgb(0x85, 0x98, 0x5C)
        // The scale floor of 1 means the division never hits zero and small data is not stretched.
        // For example, if the largest value is 0.5, that bar reaches only half the available
        // height.
        val maxValue = values.maxOrNull()?.coerceAtLeast(1f) ?: 1f
        val barStep = chartWidth / 24f
        values.forEachIndexed { hour, value ->
            if (value <= 0f) return@forEachIndexed
            // Each hour gets an equal slot, and its bar sits in the slot's centre at 60% of the
            // slot width.
            val centre = start + barStep * (hour + 0.5f)
            val barWidth = barStep * 0.6f
            // A bar equal to maxValue reaches 3dp below the view top, and other bars scale
            // linearly down to the baseline.
            val top = bottom - value / maxValue * (bottom - 3f * density)
            canvas.drawRoundRect(centre - barWidth / 2f, top, centre + barWidth / 2f, bottom, density, density, paint)
        }
        paint.textSize = 9f * resources.displayMetrics.scaledDensity
        paint.color = Color.DKGRAY
        // The end labels align inward so they stay inside the view, and the middle label is
        // centred.
        listOf("0" to start, "12" to width / 2f, "24" to width - start).forEach { (label, x) ->
            paint.textAlign = when (label) {
                "0" -> Paint.Align.LEFT
                "24" -> Paint.Align.RIGHT
                else -> Paint.Align.CENTER
            }
            canvas.drawText(label, x, height - 2f * density, paint)
        }
    }
}
