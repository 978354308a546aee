/*
 * Horizontal ruler for picking a percentage from 1 to 100 by dragging or flinging, snapping to
 * whole ticks. The only position state is scrollOffset, in pixels: percent p sits (p - 1) tick
 * spacings from the start, and the centred indicator marks the selection. Drags, OverScroller
 * flings and settle animations all go through setScrollOffset, which clamps the offset, recomputes
 * the percent and notifies. A value set before layout waits in pendingPercent until onSizeChanged
 * knows the tick spacing. onPercentChanged fires only when the whole percent changes, and never
 * for setPercent.
 */
package com.thin.app.kindspop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller

import com.thin.app.R

import kotlin.math.abs
import kotlin.math.roundToInt

class FoodPortionRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = TICK_COLOR
        style = Paint.Style.FILL
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.brand_primary)
        style = Paint.Style.FILL
        setShadowLayer(SHADOW_RADIUS_DP.dp, 0f, SHADOW_DY_DP.dp, SHADOW_COLOR)
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = BORDER_WIDTH_DP.dp
    }
    private val tickRect = RectF()
    private val indicatorRect = RectF()
    private val scroller = OverScroller(context)

    /**
     * Pixel spacing between adjacent ticks. It stays 0 until the first non-zero width, and every
     * method that divides by it checks for that first.
     */
    private var unitWidthPx = 0f
    private var scrollOffset = 0f
    private var velocityTracker: VelocityTracker? = null
    private var lastX = 0f
    private var isFlinging = false
    /**
     * Last percent reported to onPercentChanged, used to skip repeat callbacks while the offset
     * moves within one tick.
     */
    private var lastNotified = MIN_PERCENT
    /**
     * Holds the percent to show before layout, and the latest selection afterwards, so
     * onSizeChanged can restore the position when the width changes.
     */
    private var pendingPercent = MIN_PERCENT

    var onPercentChanged: ((Int) -> Unit)? = null

    val selectedPercent: Int
        get() = if (unitWidthPx <= 0f) {
            pendingPercent
        } else {
            (1 + scrollOffset / unitWidthPx).roundToInt().coerceIn(MIN_PERCENT, MAX_PERCENT)
        }

    init {
        isClickable = true
        // Software layer so the indicator's shadow layer is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setPercent(percent: Int) {
        pendingPercent = percent.coerceIn(MIN_PERCENT, MAX_PERCENT)
        // Syncing lastNotified here means a programmatic change never triggers onPercentChanged.
        lastNotified = pendingPercent
        if (unitWidthPx > 0f) {
            scrollOffset = (pendingPercent - 1) * unitWidthPx
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0) {
            return
        }
        // Thirteen spacings fit across the width, so a 1300 px view spaces ticks 100 px apart.
        unitWidthPx = w / VISIBLE_TICK_COUNT.toFloat()
        scrollOffset = (pendingPercent - 1) * unitWidthPx
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (unitWidthPx <= 0f) {
            return
        }

        val cx = width / 2f
        val cy = height / 2f
        // Only draw ticks that can be on screen, with a small margin on both sides.
        val firstVisible = (((scrollOffset - width / 2f) / unitWidthPx).toInt() - 1)
            .coerceAtLeast(MIN_PERCENT)
        val lastVisible = (((scrollOffset + width / 2f) / unitWidthPx).toInt() + 3)
            .coerceAtMost(MAX_PERCENT)

        for (i in firstVisible..lastVisible) {
            // Tick i sits (i - 1) spacings from the start, shifted so the current offset falls on
            // the centre. With width 1300, spacing 100 and offset 4100, tick 42 lands at x 650,
            // and ticks 33 to 50 are drawn.
            val tickX = (i - 1) * unitWidthPx + cx - scrollOffset
            val tickH = tickHeight(i)
            val tickW = tickWidth(i)
            tickRect.set(
                tickX - tickW / 2f,
                cy - tickH / 2f,
                tickX + tickW / 2f,
                cy + tickH / 2f,
            )
            canvas.drawRoundRect(tickRect, tickW / 2f, tickW / 2f, tickPaint)
        }

        val indW = INDICATOR_WIDTH_DP.dp
        val indH = INDICATOR_HEIGHT_DP.dp
        indicatorRect.set(cx - indW / 2f, cy - indH / 2f, cx + indW / 2f, cy + indH / 2f)
        // The indicator is drawn after the ticks so it covers them, then drawn again with the
        // white border stroke.
        canvas.drawRoundRect(indicatorRect, indW / 2f, indW / 2f, indicatorPaint)
        canvas.drawRoundRect(indicatorRect, indW / 2f, indW / 2f, borderPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps an enclosing scrolling parent from taking over the gesture until the
                // finger lifts; any running fling or settle is cut short.
                parent.requestDisallowInterceptTouchEvent(true)
                scroller.abortAnimation()
                isFlinging = false
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                lastX = event.x
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                // A finger moving left gives a positive dx, which moves the ruler toward higher
                // percents.
                val dx = lastX - event.x
                lastX = event.x
                setScrollOffset(scrollOffset + dx)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker
                if (tracker != null) {
                    tracker.addMovement(event)
                    // Velocity is in pixels per second. It is negated for the fling because a
                    // leftward swipe, with negative vx, must increase the offset.
                    tracker.computeCurrentVelocity(1000)
                    val vx = tracker.xVelocity
                    tracker.recycle()
                    if (abs(vx) > MIN_FLING_VELOCITY) {
                        fling(-vx.toInt())
                    } else {
                        settleToNearest()
                    }
                } else {
                    settleToNearest()
                }
                velocityTracker = null
                parent.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return true
    }

    /**
     * Runs each frame while an animation is pending. A finished fling is followed by a snap to the
     * nearest tick; a finished settle leaves isFlinging false and stops.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.currX.toFloat())
            postInvalidateOnAnimation()
        } else if (isFlinging) {
            isFlinging = false
            settleToNearest()
        }
    }

    private fun fling(velocityX: Int) {
        isFlinging = true
        // Flings along x only, with the offset bounded to 0..maxScroll, so it stops at the first
        // and last ticks.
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
        if (unitWidthPx <= 0f) {
            return
        }
        // Rounds to the nearest tick. At 100 px spacing, an offset of 4140 targets 4100, a 40 px
        // move animated over SETTLE_DURATION_MS; a gap under 1 px snaps immediately.
        val target = ((scrollOffset / unitWidthPx).roundToInt() * unitWidthPx)
            .coerceIn(0f, maxScroll)
        val delta = target - scrollOffset
        if (abs(delta) < 1f) {
            scrollOffset = target
            pendingPercent = selectedPercent
            notifyIfChanged()
            invalidate()
        } else {
            scroller.startScroll(
                scrollOffset.toInt(),
                0,
                delta.toInt(),
                0,
                SETTLE_DURATION_MS,
            )
            postInvalidateOnAnimation()
        }
    }

    private fun setScrollOffset(value: Float) {
        // Every position change passes through here, so the offset always stays within the ruler's
        // ends.
        scrollOffset = value.coerceIn(0f, maxScroll)
        pendingPercent = selectedPercent
        notifyIfChanged()
        invalidate()
    }

    private fun notifyIfChanged() {
        val percent = selectedPercent
        if (percent != lastNotified) {
            lastNotified = percent
            onPercentChanged?.invoke(percent)
        }
    }

    /**
     * Every tenth percent gets the tallest and wider tick, other multiples of five a medium
     * height, and the rest the shortest.
     */
    private fun tickHeight(percent: Int): Float = when {
        percent % 10 == 0 -> TICK_MAJOR_HEIGHT_DP.dp
        percent % 5 == 0 -> TICK_MEDIUM_HEIGHT_DP.dp
        else -> TICK_MINOR_HEIGHT_DP.dp
    }

    private fun tickWidth(percent: Int): Float =
        if (percent % 10 == 0) TICK_MAJOR_WIDTH_DP.dp else TICK_MINOR_WIDTH_DP.dp

    /**
     * This offset puts percent 100 under the indicator.
     */
    private val maxScroll: Float
        get() = (MAX_PERCENT - 1) * unitWidthPx

    private val Float.dp: Float
        get() = this * resources.displayMetrics.density

    companion object {
        const val MIN_PERCENT = 1
        const val MAX_PERCENT = 100
        private const val VISIBLE_TICK_COUNT = 13
        private const val INDICATOR_WIDTH_DP = 10f
        private const val INDICATOR_HEIGHT_DP = 32f
        private const val TICK_MAJOR_HEIGHT_DP = 18f
        private const val TICK_MEDIUM_HEIGHT_DP = 14f
        private const val TICK_MINOR_HEIGHT_DP = 10f
        private const val TICK_MAJOR_WIDTH_DP = 4f
        private const val TICK_MINOR_WIDTH_DP = 3.5f
        private const val MIN_FLING_VELOCITY = 80
        private const val SETTLE_DURATION_MS = 180
        private const val TICK_COLOR = 0xFFE2E2E2.toInt()
        private const val SHADOW_COLOR = 0x3A000000
        private const val SHADOW_RADIUS_DP = 5f
        private const val SHADOW_DY_DP = 1.5f
        private const val BORDER_WIDTH_DP = 1.5f
    }
}
