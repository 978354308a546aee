/*
 * Takes over gestures that begin on a visible label while canEdit returns true, and consumes all
 * of that gesture's events instead of passing them to children. Other gestures go through normal
 * dispatch. A quick tap on a label calls onSelectLabel. A second quick tap on the same label,
 * within double-tap time and distance, also posts onEditLabel. The fields carry state from down to
 * up and from one tap to the next.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.hypot

class DiaryFoodLabelLayout(context: Context) : FrameLayout(context) {
    var labels: List<TextView> = emptyList()
    /**
     * Read on every down and again just before a posted edit runs.
     */
    var canEdit: () -> Boolean = { false }
    var onEditLabel: (TextView) -> Unit = {}
    var onSelectLabel: () -> Unit = {}

    /**
     * The label under the current down, cleared once the gesture can no longer be a tap.
     * firstLabel, firstUpTime, firstX and firstY record the previous tap for double-tap matching.
     */
    private var downLabel: TextView? = null
    private var firstLabel: TextView? = null
    private var firstUpTime = 0L
    private var labelGesture = false
    private var downX = 0f
    private var downY = 0f
    private var firstX = 0f
    private var firstY = 0f
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val doubleTapSlop = ViewConfiguration.get(context).scaledDoubleTapSlop

    private fun labelAt(event: MotionEvent): TextView? {
        if (!canEdit()) return null
        // A touch on a shown selection handle belongs to the handle, not to a label.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is FoodEditSelectionView && child.isShown && child.isHandleAt(event.rawX, event.rawY)) {
                return null
            }
        }
        // Rectangles are in this layout's coordinates; at density 2.5 the widening is 10 px above
        // and below. On a tie, minByOrNull keeps the earliest label in labels.
        val rect = Rect()
        val candidates = ArrayList<TextView>()
        for (label in labels) {
            label.getDrawingRect(rect)
            offsetDescendantRectToMyCoords(label, rect)
            // Widen each label's hit area vertically by 4dp; when several match,
            // prefer the one whose vertical centre is nearest.
            rect.inset(0, -(4 * resources.displayMetrics.density).toInt())
            if (label.isShown && rect.contains(event.x.toInt(), event.y.toInt())) candidates += label
        }
        return candidates.minByOrNull {
            it.getDrawingRect(rect)
            offsetDescendantRectToMyCoords(it, rect)
            kotlin.math.abs(event.y - rect.exactCenterY())
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downLabel = labelAt(event)
            // Decided once at the down: when true, this layout owns the whole gesture.
            labelGesture = downLabel != null
            downX = event.rawX
            downY = event.rawY
            // A down away from any label breaks a pending double tap.
            if (!labelGesture) firstLabel = null
        }
        if (labelGesture) {
            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    // Counts as a tap only if the up lands on the same label and the press lasted
                    // no longer than the long-press timeout.
                    val label = downLabel?.takeIf {
                        it == labelAt(event) &&
                            event.eventTime - event.downTime <= android.view.ViewConfiguration.getLongPressTimeout()
                    }
                    labelGesture = false
                    downLabel = null
                    if (label != null) {
                        // The first tap selects the label; a quick second tap
                        // on the same label edits it.
                        val rapidSecond = firstLabel === label &&
                            event.downTime - firstUpTime in 0..ViewConfiguration.getDoubleTapTimeout() &&
                            hypot(event.rawX - firstX, event.rawY - firstY) <= doubleTapSlop
                        // The double-tap gap runs from the first tap's up to this tap's down, and
                        // the distance compares the two up points in screen coordinates.
                        // onSelectLabel runs on both taps.
                        onSelectLabel()
                        if (rapidSecond) {
                            firstLabel = null
                            // Posted, so the edit runs after this dispatch returns; canEdit and
                            // attachment are checked again at that point.
                            post { if (canEdit() && isAttachedToWindow) onEditLabel(label) }
                        } else {
                            firstLabel = label
                            firstUpTime = event.eventTime
                            firstX = event.rawX
                            firstY = event.rawY
                        }
                    } else firstLabel = null
                }
                // Leaves labelGesture set, so the rest of the drag is still consumed, but its up
                // cannot count as a tap.
                MotionEvent.ACTION_MOVE -> if (hypot(event.rawX - downX, event.rawY - downY) > slop) {
                    downLabel = null
                    // Moving beyond the touch slop also drops any pending first tap.
                    firstLabel = null
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                    downLabel = null
                    firstLabel = null
                    // A second pointer only spoils the tap, while cancel also returns later
                    // gestures to normal dispatch.
                    if (event.actionMasked == MotionEvent.ACTION_CANCEL) labelGesture = false
                }
            }
            // Children never see any event of a label gesture.
            return true
        }
        return super.dispatchTouchEvent(event)
    }
}
