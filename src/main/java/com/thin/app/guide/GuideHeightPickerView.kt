/*
 * Shows a vertical wheel of heights from 230 down to 100 cm that the user drags or flings and that
 * settles on a whole entry. scrollOffset is a pixel distance; index i is centred when scrollOffset
 * equals i × itemHeight. selectedIndex is always that offset rounded to the nearest item. Drags
 * feed setScrollOffset. Release starts either an OverScroller fling or settleToNearest, and
 * computeScroll advances the scroller each frame. onHeightChanged fires whenever the centred entry
 * changes, including mid-drag and mid-animation.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller
import androidx.core.content.ContextCompat
import com.thin.app.R
import kotlin.math.abs
import kotlin.math.roundToInt

class GuideHeightPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val MIN_HEIGHT_CM = 100
        private const val MAX_HEIGHT_CM = 230
        private const val DEFAULT_HEIGHT_CM = 165
        private const val ITEM_HEIGHT_DP = 36f
        private const val MIN_FLING_VELOCITY = 80
        private const val SETTLE_DURATION_MS = 180
    }

    /**
     * The list is descending: index 0 is 230 and index 130 is 100. A larger offset therefore means
     * a smaller height.
     */
    private val heights = (MAX_HEIGHT_CM downTo MIN_HEIGHT_CM).toList()
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        textAlign = Paint.Align.CENTER
        textSize = getDp(23f)
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#111111")
        textAlign = Paint.Align.CENTER
        textSize = getDp(23f)
    }
    private val selectedBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F0F4EC")
    }
    private val selectedBgRect = RectF()
    private val scroller = OverScroller(context)

    /**
     * 165 sits at index 65. coerceAtLeast turns a missing value's -1 into 0.
     */
    private var selectedIndex = heights.indexOf(DEFAULT_HEIGHT_CM).coerceAtLeast(0)
    /**
     * Centres the default entry: offset 65 × itemHeight.
     */
    private var scrollOffset = selectedIndex.toFloat() * itemHeight
    private var lastY = 0f
    private var velocityTracker: VelocityTracker? = null
    private var isFlinging = false

    private var onHeightChanged: ((Int) -> Unit)? = null

    fun setOnHeightChanged(listener: (Int) -> Unit) {
        onHeightChanged = listener
    }

    init {
        isClickable = true
    }

    val selectedHeight: Int
        get() = heights[selectedIndex]

    fun setSelectedHeight(value: Int) {
        // Values outside the list, such as 99 or 231, are ignored. A valid value jumps without
        // animation and notifies even if unchanged.
        val nextIndex = heights.indexOf(value).takeIf { it >= 0 } ?: return
        selectedIndex = nextIndex
        scrollOffset = selectedIndex.toFloat() * itemHeight
        onHeightChanged?.invoke(heights[selectedIndex])
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerY = height / 2f
        val centerX = width / 2f
        val blockWidth = getDp(74f)
        val blockHeight = getDp(31f)
        val corner = getDp(12f)

        selectedBgRect.set(
            centerX - blockWidth / 2f,
            centerY - blockHeight / 2f,
            centerX + blockWidth / 2f,
            centerY + blockHeight / 2f,
        )
        canvas.drawRoundRect(selectedBgRect, corner, corner, selectedBgPaint)

        // Only the items around the center are drawn.
        val centerIndex = (scrollOffset / itemHeight).roundToInt()
        val start = (centerIndex - 3).coerceAtLeast(0)
        val end = (centerIndex + 3).coerceAtMost(heights.lastIndex)

        for (index in start..end) {
            // Example: at an offset of 65.4 rows, index 65 draws 0.4 rows above centre.
            val itemCenterY = centerY + index * itemHeight - scrollOffset
            val distance = abs(itemCenterY - centerY)
            // Only an item within half a row of the centre uses the bold brand paint.
            val paint = if (distance < itemHeight / 2f) selectedPaint else normalPaint
            val fontMetrics = paint.fontMetrics
            // Ascent is negative and descent positive. Subtracting their average centres the
            // glyphs on itemCenterY.
            val baseline = itemCenterY - (fontMetrics.ascent + fontMetrics.descent) / 2f
            canvas.drawText("${heights[index]}", centerX, baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
                scroller.abortAnimation()
                isFlinging = false
                // Each gesture gets a fresh tracker, which is recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
                lastY = event.y
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                // dy is positive when the finger moves up. That raises the offset toward smaller
                // heights.
                val dy = lastY - event.y
                lastY = event.y
                setScrollOffset(scrollOffset + dy, notify = true)
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker
                if (tracker != null) {
                    tracker.addMovement(event)
                    // Units of 1000 give pixels per second. MIN_FLING_VELOCITY is compared in raw
                    // pixels, not dp.
                    tracker.computeCurrentVelocity(1000)
                    val yVelocity = tracker.yVelocity
                    tracker.recycle()
                    if (abs(yVelocity) > MIN_FLING_VELOCITY) {
                        // Negated because a downward finger (positive yVelocity) must lower the
                        // offset.
                        fling(-yVelocity.toInt())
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
        // Consuming every other action keeps the whole gesture in this view.
        return true
    }

    override fun computeScroll() {
        // While the scroller runs, the offset follows currY and another frame is requested. When a
        // fling ends, isFlinging triggers a final settle. Settle scrolls leave isFlinging false,
        // so they end without settling again.
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.currY.toFloat(), notify = true)
            postInvalidateOnAnimation()
        } else if (isFlinging) {
            isFlinging = false
            settleToNearest()
        }
    }

    private fun fling(velocityY: Int) {
        isFlinging = true
        // Only y moves. It is bounded to 0..maxScroll, so a fling cannot leave the list.
        scroller.fling(
            0,
            scrollOffset.toInt(),
            0,
            velocityY,
            0,
            0,
            0,
            maxScroll.toInt(),
        )
        postInvalidateOnAnimation()
    }

    private fun settleToNearest() {
        isFlinging = false
        // Example: 65.6 rows rounds to index 66, and targetOffset is 66 × itemHeight. Selection
        // updates before the animation starts.
        val nextIndex = (scrollOffset / itemHeight).roundToInt().coerceIn(0, heights.lastIndex)
        val targetOffset = nextIndex.toFloat() * itemHeight
        updateSelectedIndex(nextIndex, notify = true)
        val delta = targetOffset - scrollOffset
        // Gaps under one pixel snap directly instead of animating.
        if (abs(delta) < 1f) {
            scrollOffset = targetOffset
            invalidate()
            return
        }
        scroller.startScroll(
            0,
            scrollOffset.toInt(),
            0,
            delta.toInt(),
            SETTLE_DURATION_MS,
        )
        postInvalidateOnAnimation()
    }

    private fun setScrollOffset(value: Float, notify: Boolean) {
        // Clamping keeps the offset between the first and last centred entries.
        scrollOffset = value.coerceIn(0f, maxScroll)
        val nextIndex = (scrollOffset / itemHeight).roundToInt().coerceIn(0, heights.lastIndex)
        updateSelectedIndex(nextIndex, notify)
        invalidate()
    }

    private fun updateSelectedIndex(index: Int, notify: Boolean) {
        // The callback fires only on an actual index change.
        if (selectedIndex == index) return
        selectedIndex = index
        if (notify) {
            onHeightChanged?.invoke(heights[selectedIndex])
        }
    }

    private val itemHeight: Float
        get() = getDp(ITEM_HEIGHT_DP)

    /**
     * The offset at which the last entry, 100 cm, is centred: 130 × itemHeight.
     */
    private val maxScroll: Float
        get() = itemHeight * heights.lastIndex

    private fun getDp(dp: Float): Float = dp * resources.displayMetrics.density
}
