/*
 * Horizontal ruler for picking a weight from 30 to 200 kg in 0.1 kg steps. Its only position state
 * is scrollOffset, the pixel distance from the 30 kg mark to the centre indicator, and the weight
 * is derived from it. Drags move the offset directly, a fast release starts an OverScroller fling
 * that computeScroll advances each frame, and every gesture ends in settleToNearest snapping to a
 * whole step.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.roundToInt

class GuideWeightRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#B6B6B6")
        textAlign = Paint.Align.CENTER
        textSize = getDp(13f)
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#111111")
        strokeCap = Paint.Cap.ROUND
        strokeWidth = getDp(4f)
    }
    private val scroller = OverScroller(context)

    private var scrollOffset = 0f
    private var lastX = 0f
    private var velocityTracker: VelocityTracker? = null
    /**
     * Set only while a fling runs, so computeScroll snaps once that fling stops, but not after a
     * settle animation.
     */
    private var isFlinging = false

    private var onWeightChanged: ((Float) -> Unit)? = null

    fun setOnWeightChanged(listener: (Float) -> Unit) {
        onWeightChanged = listener
    }

    /**
     * Derived from scrollOffset: each step is unitWidth wide and ten steps make a kilogram, so
     * 1920 px at 8 px per step reads 30 + 1920 / 8 / 10 = 54 kg.
     */
    val selectedWeight: Float
        get() = MIN_WEIGHT_KG + scrollOffset / unitWidth / STEPS_PER_KG

    fun setSelectedWeight(value: Float) {
        // Weights outside 30..200 are clamped first, and the callback reports the clamped
        // weight.
        scrollOffset = weightToOffset(value)
        onWeightChanged?.invoke(selectedWeight)
        invalidate()
    }

    init {
        isClickable = true
        // Runs before any listener can be attached, so this starting position is never reported.
        setSelectedWeight(DEFAULT_WEIGHT_KG)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val tickTop = getDp(22f)

        drawFallbackTicks(canvas, tickTop)
        canvas.drawLine(centerX, tickTop, centerX, tickTop + getDp(MAJOR_TICK_HEIGHT_DP), indicatorPaint)
        drawLabels(canvas, centerX, getDp(74f))
    }

    private fun drawFallbackTicks(canvas: Canvas, tickTop: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#D9D9D9")
            strokeWidth = getDp(1f)
        }
        // Draws only the visible width plus two steps on each side. Step 0 sits at the centre when
        // the offset is zero, and every tenth step, a whole kilogram, gets the taller tick.
        val firstStep = ((scrollOffset - width / 2f) / unitWidth).toInt() - 2
        val lastStep = ((scrollOffset + width / 2f) / unitWidth).toInt() + 2
        for (step in firstStep..lastStep) {
            val x = width / 2f + step * unitWidth - scrollOffset
            val height = if (step % STEPS_PER_KG == 0) MAJOR_TICK_HEIGHT_DP else 17f
            canvas.drawLine(x, tickTop, x, tickTop + getDp(height), paint)
        }
    }

    private fun drawLabels(canvas: Canvas, centerX: Float, labelBaseline: Float) {
        // Labels only whole kilograms within three of the centre weight, inside the range and no
        // more than 40 dp off-screen. At 54 kg, the 55 label sits 10 × 8 dp = 80 dp right of
        // centre.
        val centerWeight = selectedWeight.roundToInt()
        for (weight in (centerWeight - 3)..(centerWeight + 3)) {
            if (weight !in MIN_WEIGHT_KG..MAX_WEIGHT_KG) continue
            val x = centerX + (weight - MIN_WEIGHT_KG) * STEPS_PER_KG * unitWidth - scrollOffset
            if (x < -getDp(40f) || x > width + getDp(40f)) continue
            canvas.drawText(weight.toString(), x, labelBaseline, labelPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag, and halts any fling or
                // settle in progress.
                parent.requestDisallowInterceptTouchEvent(true)
                scroller.abortAnimation()
                isFlinging = false
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                lastX = event.x
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                // Moving the finger left gives a positive delta, which raises the offset and the
                // weight.
                val delta = lastX - event.x
                lastX = event.x
                setScrollOffset(scrollOffset + delta, notify = true)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> {
                velocityTracker?.let { tracker ->
                    tracker.addMovement(event)
                    tracker.computeCurrentVelocity(1000)
                    val xVelocity = tracker.xVelocity
                    tracker.recycle()
                    if (abs(xVelocity) > MIN_FLING_VELOCITY) {
                        // Velocity is in pixels per second. It is negated because a leftward swipe
                        // must increase the offset.
                        fling(-xVelocity.toInt())
                    } else {
                        settleToNearest()
                    }
                } ?: settleToNearest()
                velocityTracker = null
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Always consumes the gesture, so the later MOVE and UP events arrive here.
        return true
    }

    override fun computeScroll() {
        // Called as the view redraws. It applies each scroller position, and once a fling has
        // finished it hands over to a final snap.
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.currX.toFloat(), notify = true)
            postInvalidateOnAnimation()
        } else if (isFlinging) {
            isFlinging = false
            settleToNearest()
        }
    }

    private fun fling(velocityX: Int) {
        isFlinging = true
        scroller.fling(
            scrollOffset.toInt(),
            0,
            velocityX,
            0,
            0,
            maxScroll.toInt(),
            0,
            0,
        )
        postInvalidateOnAnimation()
    }

    private fun settleToNearest() {
        isFlinging = false
        // With 8 px steps, an offset of 1923 px gives 240.375, which rounds to 240, so the target
        // is 1920 px, or 54.0 kg.
        val targetOffset = (scrollOffset / unitWidth)
            .roundToInt()
            .times(unitWidth)
            .coerceIn(0f, maxScroll)
        val delta = targetOffset - scrollOffset
        // A gap under one pixel is applied at once instead of animated.
        if (abs(delta) < 1f) {
            scrollOffset = targetOffset
            onWeightChanged?.invoke(selectedWeight)
            invalidate()
            return
        }
        scroller.startScroll(
            scrollOffset.toInt(),
            0,
            targetOffset.roundToInt() - scrollOffset.toInt(),
            0,
            SETTLE_DURATION_MS,
        )
        // The listener hears the target weight at the start, before the animation reaches it.
        val settledWeight = MIN_WEIGHT_KG + targetOffset / unitWidth / STEPS_PER_KG
        onWeightChanged?.invoke(settledWeight)
        postInvalidateOnAnimation()
    }

    private fun setScrollOffset(value: Float, notify: Boolean) {
        scrollOffset = value.coerceIn(0f, maxScroll)
        if (notify) {
            onWeightChanged?.invoke(selectedWeight)
        }
        invalidate()
    }

    private fun weightToOffset(weight: Float): Float =
        (weight.coerceIn(MIN_WEIGHT_KG.toFloat(), MAX_WEIGHT_KG.toFloat()) - MIN_WEIGHT_KG) *
            STEPS_PER_KG * unitWidth

    private fun getDp(dp: Float): Float = dp * resources.displayMetrics.density
    private val unitWidth: Float get() = getDp(8f)
    private val maxScroll: Float get() = (MAX_WEIGHT_KG - MIN_WEIGHT_KG) * STEPS_PER_KG * unitWidth

    companion object {
        private const val MIN_WEIGHT_KG = 30
        private const val MAX_WEIGHT_KG = 200
        private const val DEFAULT_WEIGHT_KG = 54f
        private const val STEPS_PER_KG = 10
        private const val MAJOR_TICK_HEIGHT_DP = 38f
        private const val MIN_FLING_VELOCITY = 80
        private const val SETTLE_DURATION_MS = 180
    }
}
