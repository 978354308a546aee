/*
 * A custom View that draws one macro's progress ring, with the current value and a "/Ng" target
 * inside it and a label underneath. setMacro clamps the numbers, sets the ring colour and moves
 * animatedProgress toward value/target, either at once or through a 700 ms ValueAnimator. onDraw
 * only reads that shared state and paints the track, the progress arc or a zero marker, and the
 * text. replayAnimation restarts the sweep from empty with the stored numbers, and detaching
 * cancels any running animator.
 */
package com.thin.app.home

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.thin.app.R

class HomeMacroRingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    /**
     * The setter clamps negative sizes to 0, then asks for both a new layout and a redraw, because
     * the diameter drives the ring geometry in onDraw.
     */
    var ringDiameter = 78f * density
        set(value) { field = value.coerceAtLeast(0f); requestLayout(); invalidate() }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = 4f * density; color = ContextCompat.getColor(context, R.color.home_ring_track) }
    /**
     * The paint is copied from trackPaint, so it keeps the round-capped stroke and width; setMacro
     * only replaces its colour.
     */
    private val progressPaint = Paint(trackPaint)
    private val zeroMarkerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_primary); textAlign = Paint.Align.CENTER; textSize = 18f * resources.displayMetrics.scaledDensity; typeface = Typeface.DEFAULT_BOLD }
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_secondary); textAlign = Paint.Align.CENTER; textSize = 11f * resources.displayMetrics.scaledDensity }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_secondary); textAlign = Paint.Align.CENTER; textSize = 12f * resources.displayMetrics.scaledDensity }
    private val oval = RectF()
    private var value = 0
    private var target = 0
    private var label = ""
    private var animatedProgress = 0f
    private var animator: ValueAnimator? = null

    init {
        // A macroRingDiameter dimension from XML replaces the 78dp default, and the typed array is
        // recycled right after it is read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.HomeMacroRingView); ringDiameter = array.getDimension(R.styleable.HomeMacroRingView_macroRingDiameter, ringDiameter); array.recycle()
    }

    fun setMacro(consumed: Int, target: Int, label: String, color: Int, animate: Boolean = true) {
        this.value = consumed.coerceAtLeast(0); this.target = target.coerceAtLeast(0); this.label = label
        progressPaint.color = color; zeroMarkerPaint.color = color
        // The fraction is clamped to 0..1, and a zero target gives 0 instead of dividing by zero.
        // For example, 50 of 200 gives 0.25, and 150 of 100 gives 1.
        val progress = if (this.target == 0) 0f else (this.value / this.target.toFloat()).coerceIn(0f, 1f)
        animator?.cancel()
        // With no progress, the ring is reset straight to empty; onDraw then shows the zero marker
        // when the value is 0.
        if (progress <= 0f) { animatedProgress = 0f; invalidate(); return }
        // The final fraction is applied directly when animation is off or the view has not been
        // laid out yet.
        if (!animate || !isLaidOut) { animatedProgress = progress; invalidate(); return }
        // The animation starts from the current animatedProgress, so a new value continues from
        // wherever the ring is now.
        animator = ValueAnimator.ofFloat(animatedProgress, progress).apply {
            duration = 700; interpolator = DecelerateInterpolator(); addUpdateListener { animatedProgress = it.animatedValue as Float; invalidate() }; start()
        }
    }

    fun replayAnimation() {
        animator?.cancel()
        val progress = if (target == 0) 0f else (value / target.toFloat()).coerceIn(0f, 1f)
        animatedProgress = 0f
        // The ring is left empty, with no animation, when there is nothing to show or the view is
        // not laid out.
        if (progress <= 0f || !isLaidOut) { invalidate(); return }
        animator = ValueAnimator.ofFloat(0f, progress).apply {
            duration = 700; interpolator = DecelerateInterpolator(); addUpdateListener { animatedProgress = it.animatedValue as Float; invalidate() }; start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centre the ring horizontally at the top of the view; the area
        // below the ring holds the macro label.
        val ring = minOf(width.toFloat(), ringDiameter)
        val left = (width - ring) / 2f
        val top = 2f * density
        // The oval is inset by half the stroke plus 1dp so the stroke stays inside the ring
        // square. At density 2 the stroke is 8px, so the inset is 4 + 2 = 6px.
        val inset = trackPaint.strokeWidth / 2f + density
        oval.set(left + inset, top + inset, left + ring - inset, top + ring - inset)
        // The full track starts at -90°, which is 12 o'clock; the progress arc sweeps clockwise
        // from the same point.
        canvas.drawArc(oval, -90f, 360f, false, trackPaint)
        if (value > 0 && target > 0 && animatedProgress > 0f) {
            canvas.drawArc(oval, -90f, animatedProgress * 360f, false, progressPaint)
        } else if (value == 0) {
            val markerRadius = trackPaint.strokeWidth / 2f
            canvas.drawCircle(oval.centerX(), oval.top, markerRadius, zeroMarkerPaint)
        }
        // Value and "/Ng" target inside the ring, macro label below it.
        val cx = width / 2f
        val cy = top + ring / 2f
        canvas.drawText(value.toString(), cx, cy - 1f * density, valuePaint)
        // The target is shown as a gram suffix, for example "/120g", 17dp below the centre line.
        canvas.drawText("/${target}g", cx, cy + 17f * density, targetPaint)
        // The label baseline sits 25dp below the bottom of the ring square.
        canvas.drawText(label, cx, top + ring + 25f * density, labelPaint)
    }

    /**
     * Cancelling here stops update callbacks from invalidating a detached view.
     */
    override fun onDetachedFromWindow() { animator?.cancel(); super.onDetachedFromWindow() }
}
