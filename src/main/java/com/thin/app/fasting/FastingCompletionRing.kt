/*
 * A custom view that draws a circular progress ring, with the bold percentage at its centre and a
 * caption below. The percent is clamped to 0–100 once, at construction. onDraw derives every size
 * from the current width and height, so the ring fits the smaller side.
 */
package com.thin.app.fasting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import kotlin.math.min

class FastingCompletionRing(context: Context, percent: Int, private val caption: String) : View(context) {
    private val progress = percent.coerceIn(0, 100)
    private val green = ContextCompat.getColor(context, R.color.fasting_green)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val circle = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = context.fastingDp(9).toFloat()
        // Subtracting the stroke keeps its outer half inside the view. A 200-pixel view with a
        // 27-pixel stroke gives a radius of 86.5.
        val radius = (min(width, height) - stroke) / 2f
        if (radius <= 0f) return

        val centreX = width / 2f
        val centreY = height / 2f
        circle.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius)

        paint.strokeWidth = stroke
        paint.style = Paint.Style.STROKE
        paint.color = 0xFFEEEEEE.toInt()
        canvas.drawCircle(centreX, centreY, radius, paint)

        if (progress > 0) {
            paint.color = green
            // The arc starts at -90 degrees, which is twelve o'clock, and sweeps clockwise. At 25
            // percent it sweeps 90 degrees.
            canvas.drawArc(circle, -90f, 360f * progress / 100f, false, paint)
        }

        // One Paint object is reused for the ring and the text, so its style must switch back to
        // FILL or the text would be drawn as outlines.
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = context.fastingDp(20).toFloat()
        // This baseline centres the percent text on centreY. The text is then raised 7 dp to leave
        // room for the caption below it.
        val percentBaseline = centreY - (paint.ascent() + paint.descent()) / 2f
        canvas.drawText("$progress%", centreX, percentBaseline - context.fastingDp(7), paint)

        paint.typeface = Typeface.DEFAULT
        paint.textSize = context.fastingDp(12).toFloat()
        paint.color = ContextCompat.getColor(context, R.color.fasting_secondary)
        canvas.drawText(caption, centreX, centreY + context.fastingDp(16), paint)
    }
}
