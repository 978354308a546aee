/*
 * Row with a swipe-to-reveal menu: the first child is the content, the other children sit side by
 * side past its right edge and come into view when the row is dragged left. A release past half
 * the menu width (or a leftward fling) opens it, anything else closes it. At most one row is open
 * at a time: touching another row, tapping the open row's content or closeOpenMenu closes it.
 */
package com.thin.app.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

/**
 * Opening and closing only change this view's own scrollX and never move the children, so a
 * scrollX between 0 (closed) and menuWidth (fully open) is the whole open state of the row.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * A finger must move more than this many pixels sideways before startsDrag treats the gesture
     * as a swipe.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Measured in pixels per second, which matches the units asked of the tracker in onTouchEvent.
     */
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val scroller = OverScroller(context)
    /**
     * Created on the first event onTouchEvent sees and recycled in endGesture, so it exists only
     * during a gesture this view handles itself.
     */
    private var velocityTracker: VelocityTracker? = null
    private var swipeEnabled = true
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    /**
     * Set when a down lands on the visible content of an open row; it turns the release into a
     * close instead of a click.
     */
    private var closeOnRelease = false

    /**
     * Sums measured width plus horizontal margins of each visible child after the first; two 80 px
     * buttons with 8 px side margins give 2 × (80 + 16) = 192. With only the content child it is
     * 0, which pins dragging at 0.
     */
    private val menuWidth: Int
        get() = (1 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
            .sumOf { it.measuredWidth + (it.layoutParams as MarginLayoutParams).let { lp -> lp.leftMargin + lp.rightMargin } }

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        // Disabling snaps shut without animation; because startsDrag checks dragging before
        // swipeEnabled, a drag already under way still finishes.
        if (!enabled) close(false)
    }

    fun close(animate: Boolean) {
        // The shared reference is cleared only if it points here, so closing some other row never
        // forgets the one that is open.
        if (openMenu?.get() === this) openMenu = null
        settle(0, animate)
    }

    private fun open() {
        val previous = openMenu?.get()
        if (previous != null && previous !== this) previous.close(true)
        openMenu = WeakReference(this)
        settle(menuWidth, true)
    }

    private fun settle(targetX: Int, animate: Boolean) {
        // Stops any running animation first so it cannot keep overwriting scrollX after the new
        // target is set.
        scroller.forceFinished(true)
        // Animates only when attached and not already at the target; otherwise it jumps. From
        // scrollX 120 to 0 this starts a 250 ms scroll with dx −120.
        if (animate && isAttachedToWindow && scrollX != targetX) {
            scroller.startScroll(scrollX, 0, targetX - scrollX, 0, SETTLE_DURATION_MS)
            postInvalidateOnAnimation()
        } else {
            scrollTo(targetX, 0)
        }
    }

    override fun computeScroll() {
        // Runs on each draw frame while the scroller is active and asks for another frame until
        // the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        if (content == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
            return
        }
        // Only the content decides the row's size; menu children are measured afterwards against
        // that result.
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val contentLp = content.layoutParams as MarginLayoutParams
        val width = resolveSize(content.measuredWidth + contentLp.leftMargin + contentLp.rightMargin + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(content.measuredHeight + contentLp.topMargin + contentLp.bottomMargin + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
        // Menu children are as tall as the row asks for and as wide as they want, up to the row.
        val rowWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
        // max(0, …) keeps the spec from going negative when vertical padding exceeds the height.
        val rowHeightSpec = MeasureSpec.makeMeasureSpec(max(0, height - paddingTop - paddingBottom), MeasureSpec.EXACTLY)
        for (index in 1 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            child.measure(
                getChildMeasureSpec(rowWidthSpec, lp.leftMargin + lp.rightMargin, lp.width),
                getChildMeasureSpec(rowHeightSpec, lp.topMargin + lp.bottomMargin, lp.height),
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed left to right, so menu children start past the content's right
        // margin and stay out of view until scrollX grows.
        var left = paddingLeft
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            left += lp.leftMargin
            val top = paddingTop + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            left += child.measuredWidth + lp.rightMargin
        }
        // A menu that shrank while open stays fully in view and no further.
        if (scrollX > menuWidth) scrollTo(menuWidth, 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startGesture(ev)
                val open = openMenu?.get()
                if (open != null && open !== this) open.close(true)
                // A touch on the visible part of an open row's content closes the row.
                if (scrollX > 0 && ev.x < width - scrollX) {
                    closeOnRelease = true
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> if (startsDrag(ev)) return true
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(ev)
        when (ev.actionMasked) {
            // When intercept already ran startGesture for this down, calling it again would clear
            // closeOnRelease, so the old value is kept.
            MotionEvent.ACTION_DOWN -> closeOnRelease.let { startGesture(ev); closeOnRelease = it }
            MotionEvent.ACTION_MOVE -> {
                // Moves that reach this method without passing through intercept can still start a
                // drag here.
                startsDrag(ev)
                if (dragging) {
                    // Moving left raises scrollX: from scrollX 40, lastX 300 and ev.x 280 it
                    // becomes 60, held within 0..menuWidth.
                    scrollTo((scrollX + lastX - ev.x).toInt().coerceIn(0, menuWidth), 0)
                    lastX = ev.x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000)
                val velocityX = tracker.xVelocity
                when {
                    // A fast leftward fling opens; otherwise, unless the release is a fast
                    // rightward fling, it opens past half. With menuWidth 192, scrollX 100 and
                    // velocity 0, 100 > 96 opens.
                    dragging && (velocityX < -minFlingVelocity || (velocityX <= minFlingVelocity && scrollX > menuWidth / 2)) -> open()
                    dragging || closeOnRelease -> close(true)
                    // Only a real ACTION_UP counts as a tap; a cancelled gesture never clicks.
                    ev.actionMasked == MotionEvent.ACTION_UP -> performClick()
                }
                endGesture()
            }
        }
        // Returning true keeps the remaining events of the gesture coming to this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun startGesture(ev: MotionEvent) {
        scroller.forceFinished(true)
        downX = ev.x
        downY = ev.y
        lastX = ev.x
        dragging = false
        closeOnRelease = false
    }

    /** True once the finger has moved sideways more than the touch slop and more than it moved up or down. */
    private fun startsDrag(ev: MotionEvent): Boolean {
        if (dragging) return true
        if (!swipeEnabled) return false
        val dx = ev.x - downX
        if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
            dragging = true
            // Restarting from here keeps the row from jumping by the slop distance when the drag
            // begins.
            lastX = ev.x
            // Stops an enclosing scrolling parent from taking over the rest of this gesture.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return dragging
    }

    private fun endGesture() {
        dragging = false
        closeOnRelease = false
        velocityTracker?.recycle()
        velocityTracker = null
    }

    override fun onDetachedFromWindow() {
        // A detached row forgets its open state and comes back closed if it is attached again.
        if (openMenu?.get() === this) openMenu = null
        scroller.forceFinished(true)
        scrollTo(0, 0)
        super.onDetachedFromWindow()
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {
        private const val SETTLE_DURATION_MS = 250
        /**
         * Weak, so this static reference, shared by every instance, never keeps a row alive by
         * itself.
         */
        private var openMenu: WeakReference<SwipeMenuLayout>? = null

        /** Closes the row whose menu is open, if any. */
        @JvmStatic
        fun closeOpenMenu() {
            // Does nothing if no row is open or the open row has been collected.
            openMenu?.get()?.close(true)
        }
    }
}
