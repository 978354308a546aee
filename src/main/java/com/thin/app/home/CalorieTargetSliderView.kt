/*
 * A touch slider that maps a finger's x position across a padded rail to a value between
 * startValue and endValue. configure sets the range silently, and touches go through updateFromX
 * into setValue, which clamps, snaps to STEP_KCAL and notifies. onDraw maps currentValue back to a
 * position for the filled segment and thumb, so the value is stored once and drawn from it.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * A discrete 50-kcal slider for the target-calorie setting.
 *
 * The rail runs from the start value on the left to the end value on the
 * right. [setValue] always stores the nearest valid
 * [CalorieTargetRules.STEP_KCAL] multiple.
 */
class CalorieTargetSliderView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** Invoked when the value changes through setValue with notify = true. */
    var onValueChanged: ((Int) -> Unit)? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E9E7E3")
        strokeCap = Paint.Cap.ROUND
    }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#86A154")
        strokeCap = Paint.Cap.ROUND
    }
    private val thumbFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#86A154")
        style = Paint.Style.STROKE
    }
    /**
     * Defaults describe a right-descending range, so values fall as the thumb moves right until
     * configure replaces them.
     */
    private var startValue = -200
    private var endValue = -800
    private var currentValue = -500

    /** Sets the range from [start] to [end] and the value, without notifying. */
    fun configure(start: Int, end: Int, value: Int) {
        startValue = start
        endValue = end
        setValue(value, notify = false)
        invalidate()
    }

    /**
     * Clamping uses the sorted range, so a start above the end still works; for -200 to -800,
     * input -830 stays at -800 and -640 snaps to -650.
     */
    fun setValue(value: Int, notify: Boolean = true) {
        val lower = minOf(startValue, endValue)
        val upper = maxOf(startValue, endValue)
        val snapped = (value.coerceIn(lower, upper).toDouble() / CalorieTargetRules.STEP_KCAL)
            .roundToInt() * CalorieTargetRules.STEP_KCAL
        // An unchanged snapped value skips both the redraw and the callback, so repeated move
        // events over one step notify once.
        if (snapped == currentValue) return
        currentValue = snapped
        invalidate()
        if (notify) onValueChanged?.invoke(currentValue)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft + dp(17f)
        val right = (width - paddingRight - dp(17f)).toFloat()
        val y = height / 2f
        // Progress runs from startValue on the left to endValue on the right.
        val span = endValue - startValue
        // Dividing by the signed span keeps the fraction 0 at startValue and 1 at endValue
        // whichever way the range runs; a zero span pins the thumb left.
        val fraction = if (span == 0) 0f else (currentValue - startValue).toFloat() / span
        val progress = left + (right - left) * fraction.coerceIn(0f, 1f)
        trackPaint.strokeWidth = dp(8f)
        activePaint.strokeWidth = dp(8f)
        thumbStrokePaint.strokeWidth = dp(1.5f)
        canvas.drawLine(left, y, right, y, trackPaint)
        canvas.drawLine(left, y, progress, y, activePaint)
        canvas.drawCircle(progress, y, dp(10f), thumbFillPaint)
        canvas.drawCircle(progress, y, dp(10f), thumbStrokePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking the gesture while the thumb is dragged;
                // released again on UP or CANCEL.
                parent?.requestDisallowInterceptTouchEvent(true)
                updateFromX(event.x)
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                // Only a real lift counts as a click, so CANCEL never triggers performClick.
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * The 17 dp insets match onDraw so the touch point and drawn thumb coincide; a view too narrow
     * for the rail ignores touches.
     */
    private fun updateFromX(x: Float) {
        val left = paddingLeft + dp(17f)
        val right = (width - paddingRight - dp(17f)).toFloat()
        if (right <= left) return
        // Example: x halfway along the rail of -200 to -800 gives -500; points past either end
        // clamp to the end values.
        val fraction = ((x - left) / (right - left)).coerceIn(0f, 1f)
        setValue((startValue + (endValue - startValue) * fraction).roundToInt())
    }

    /**
     * Converts dp to pixels with the current display density.
     */
    private fun dp(value: Float) = value * resources.displayMetrics.density
}
