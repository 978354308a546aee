/*
 * Draws one exercise pose per frame from the uptime clock, easing between two poses over a 2 s
 * loop. Every figure is laid out in unit coordinates inside a square with sides of min(width,
 * height). The square is centred horizontally and anchored to the top. After each draw the view
 * schedules its next redraw itself, so nothing outside needs to drive it.
 */
package com.thin.app.takeaway

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.View
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

// Looping stick-figure animation demonstrating the selected exercise.
class ExerciseDemoView(context: Context, private val exercise: Int) : View(context) {
    /**
     * A fixed colour with round caps, and the stroke width comes from lockDp.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xff85995d.toInt(); strokeWidth = lockDp(context, 4).toFloat(); strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // t advances by π per second, so the cosine completes one cycle every 2 s.
        val t = SystemClock.uptimeMillis() / 1000.0 * PI
        // p is 0 at the start, 1 after 1 s and 0 again at 2 s.
        val p = ((1 - cos(t)) / 2).toFloat()
        // Only x gets an offset, so any extra height is left blank below the figure.
        val s = min(width, height).toFloat()
        val left = (width - s) / 2
        fun line(x1: Float, y1: Float, x2: Float, y2: Float) =
            canvas.drawLine(left + x1 * s, y1 * s, left + x2 * s, y2 * s, paint)
        fun head(x: Float, y: Float) = canvas.drawCircle(left + x * s, y * s, s * 0.055f, paint)
        when (exercise) {
            0 -> {
                // At p = 1 the upper body drops by 0.18, and the knee moves forward by 0.17.
                val bob = p * 0.18f
                head(0.5f, 0.13f + bob)
                line(0.5f, 0.21f + bob, 0.45f, 0.5f + bob); line(0.49f, 0.28f + bob, 0.73f, 0.3f + bob)
                line(0.45f, 0.5f + bob, 0.5f + p * 0.17f, 0.69f); line(0.5f + p * 0.17f, 0.69f, 0.47f, 0.88f)
            }
            1 -> {
                val widthSwing = 0.19f * p; val raise = 0.42f * p; val sway = 0.06f * p
                head(0.5f, 0.12f); line(0.5f, 0.2f, 0.5f, 0.54f)
                line(0.5f, 0.26f, 0.28f - sway, 0.48f - raise); line(0.5f, 0.26f, 0.72f + sway, 0.48f - raise)
                line(0.5f, 0.54f, 0.46f - widthSwing, 0.88f); line(0.5f, 0.54f, 0.54f + widthSwing, 0.88f)
            }
            2 -> {
                // These are the positive halves of the sine and its negation, so each leg lifts by
                // up to 0.22 in turn, for one second each.
                val raised = max(0.0, sin(t)).toFloat(); val lowered = max(0.0, -sin(t)).toFloat()
                head(0.5f, 0.12f); line(0.5f, 0.2f, 0.5f, 0.52f)
                line(0.5f, 0.26f, 0.3f, 0.4f); line(0.5f, 0.26f, 0.7f, 0.4f)
                line(0.5f, 0.52f, 0.38f, 0.7f - raised * 0.22f); line(0.38f, 0.7f - raised * 0.22f, 0.38f, 0.9f - raised * 0.22f)
                line(0.5f, 0.52f, 0.62f, 0.7f - lowered * 0.22f); line(0.62f, 0.7f - lowered * 0.22f, 0.62f, 0.9f - lowered * 0.22f)
            }
            else -> {
                // Shoulder and hip heights sink as p rises, while the elbow's x value moves
                // outward.
                val shift = 0.45f + 0.16f * p; val hips = 0.53f + 0.08f * p; val e = 0.25f + 0.13f * p
                head(0.18f, shift - 0.04f)
                line(0.25f, shift, 0.57f, hips); line(0.57f, hips, 0.88f, 0.73f)
                line(0.25f, shift, e, 0.63f); line(e, 0.63f, 0.25f, 0.77f)
                line(0.1f, 0.79f, 0.93f, 0.79f)
            }
        }
        // Redraws about every 33 ms, or roughly 30 fps. The loop stops once the view is detached
        // or hidden and only resumes after another invalidation.
        if (isAttachedToWindow && isShown) postInvalidateDelayed(33)
    }
}
