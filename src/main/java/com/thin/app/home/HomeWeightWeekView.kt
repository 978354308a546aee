/*
 * Draws a week weight chart. For each day it shows an icon chosen by whether a value exists, the
 * value text, a rounded bar whose top follows the value, a marker joined to neighbouring recorded
 * days, and a weekday label. setData stores values, dates and an accessibility description, then
 * redraws; onDraw lays each entry out in an equal-width slot with the shared Paint, changing its
 * colour before each element.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import java.text.SimpleDateFormat
import java.util.Locale

class HomeWeightWeekView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val have: Drawable = ContextCompat.getDrawable(context, R.drawable.ic_have_tizhong)!!
    private val empty: Drawable = ContextCompat.getDrawable(context, R.drawable.ic_no_have_tizhong)!!
    private var points: List<Float?> = emptyList()
    private var dates: List<String> = emptyList()

    fun setData(values: List<Float?>, days: List<String>, unitSymbol: String) {
        points = values
        dates = days
        // There is one entry per date; a missing or null value is spoken as a dash.
        contentDescription = days.mapIndexed { index, date ->
            val value = values.getOrNull(index) ?: "\u2014"
            "$date: $value $unitSymbol"
        }.joinToString(", ")
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.isEmpty()) return
        val density = resources.displayMetrics.density
        // Each entry gets an equal slot and is centred in it; width 700 with seven entries gives x
        // = 50, 150, and so on.
        val step = width.toFloat() / points.size
        val values = points.filterNotNull()
        // With no recorded values both bounds fall back to 0, and then only null entries are
        // drawn.
        val minValue = values.minOrNull() ?: 0f
        val maxValue = values.maxOrNull() ?: 0f
        val top = 36f * density
        val bottom = height - 18f * density
        val available = (bottom - top).coerceAtLeast(1f)
        var previousPoint: Pair<Float, Float>? = null
        paint.textSize = 9f * resources.displayMetrics.scaledDensity
        paint.textAlign = Paint.Align.CENTER
        points.forEachIndexed { index, value ->
            val x = step * (index + 0.5f)
            val histIcon = if (value == null) empty else have
            histIcon.setBounds(
                (x - 7 * density).toInt(),
                0,
                (x + 7 * density).toInt(),
                (14 * density).toInt(),
            )
            histIcon.draw(canvas)

            paint.color = Color.rgb(133, 152, 92)
            if (value != null) {
                canvas.drawText(
                    String.format(Locale.getDefault(), "%.1f", value),
                    x,
                    27f * density,
                    paint,
                )
            }

            // Bars only use the upper 35% of the available height for value differences
            val y = if (value == null) top else {
                // Higher values sit closer to top: with min 60 and max 62, 62 maps to top, 60 maps
                // to top + 0.35 × available, and flat data maps to 0.3 × available. Null entries
                // reach top as full-height grey bars.
                top + (if (maxValue - minValue < 0.01f) 0.3f else 0.35f * ((maxValue - value) / (maxValue - minValue))) * available
            }
            paint.color = if (value == null) Color.rgb(238, 238, 238) else Color.rgb(133, 152, 92)
            val w = 4f * density
            canvas.drawRoundRect(x - w, y, x + w, bottom, w, w, paint)

            if (value != null) {
                // The connecting line only links consecutive recorded days; a null resets
                // previousPoint and breaks the line.
                previousPoint?.let { (prevX, prevY) ->
                    paint.strokeWidth = 1.5f * density
                    canvas.drawLine(prevX, prevY, x, y, paint)
                }
                // A white disc under a smaller filled disc gives a ring-shaped marker.
                paint.color = Color.WHITE
                canvas.drawCircle(x, y, w, paint)
                paint.color = Color.rgb(133, 152, 92)
                canvas.drawCircle(x, y, 2.5f * density, paint)
                previousPoint = x to y
            } else {
                previousPoint = null
            }
            paint.color = Color.DKGRAY
            // runCatching also covers dates shorter than points and unparsable strings, which
            // leave the label empty.
            val date = runCatching {
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dates[index])
            }.getOrNull()
            // Short Chinese weekday name without its "周"/"星期" prefix
            val label = if (date != null) {
                SimpleDateFormat("EE", Locale.CHINA).format(date)
                    .removePrefix("周").removePrefix("星期")
            } else {
                ""
            }
            canvas.drawText(label, x, height - 2f * density, paint)
        }
    }
}
