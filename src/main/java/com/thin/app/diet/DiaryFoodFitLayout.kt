/*
 * Fits a GridLayout child inside this view by giving it more columns on wider areas, measuring it
 * wider than the view, then shrinking it about its top-left corner and centring it. onMeasure sets
 * the columns and each grid child's row and column, and onLayout derives the scale from those
 * measured sizes, so it depends on measure having run first. Touches that normal dispatch leaves
 * unhandled are offered to grid children by mapping coordinates through view matrices.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import kotlin.math.sqrt

/**
 * Shows its GridLayout child scaled uniformly so that it fits inside this view.
 * Grid-child views drawn after scaling keep their original measured coordinates,
 * so an inverse matrix transformation is all that is needed for hit testing.
 */
class DiaryFoodFitLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * The child that took a down through the manual search; it gets every later event of that
     * gesture until up or cancel.
     */
    private var overflowTouchTarget: View? = null

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A new down always starts fresh, so a gesture that ended without up or cancel cannot
        // leave a stale target.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) overflowTouchTarget = null
        overflowTouchTarget?.let { target ->
            dispatchToFood(target, event)
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                overflowTouchTarget = null
            }
            return true
        }
        if (super.dispatchTouchEvent(event)) return true
        // Only a down inside this view's bounds starts the manual search; any other unhandled
        // event is reported as unhandled.
        if (event.actionMasked != MotionEvent.ACTION_DOWN ||
            event.x < 0f || event.x >= width || event.y < 0f || event.y >= height
        ) return false

        val grid = getChildAt(0) as? GridLayout ?: return false
        if (!grid.isShown) return false
        // Runs from the last child to the first, so the child drawn on top is tried first.
        for (i in grid.childCount - 1 downTo 0) {
            val child = grid.getChildAt(i)
            if (!child.isShown) continue
            if (dispatchToFood(child, event, hitTest = true)) {
                overflowTouchTarget = child
                return true
            }
        }
        return false
    }

    /**
     * Copies the event and maps it from this view's coordinates to screen space, then into food's
     * local space through the inverse of food's global matrix. With hitTest, it rejects points
     * outside food's bounds. It returns false if the matrix cannot be inverted, for example at
     * zero scale.
     */
    private fun dispatchToFood(food: View, event: MotionEvent, hitTest: Boolean = false): Boolean {
        val parentMatrix = Matrix()
        transformMatrixToGlobal(parentMatrix)
        val childMatrix = Matrix()
        food.transformMatrixToGlobal(childMatrix)
        val inverse = Matrix()
        if (!childMatrix.invert(inverse)) return false

        val transformed = MotionEvent.obtain(event)
        try {
            transformed.transform(parentMatrix)
            transformed.transform(inverse)
            return when {
                hitTest &&
                    (transformed.x < 0f || transformed.x >= food.width ||
                        transformed.y < 0f || transformed.y >= food.height) -> false
                else -> food.dispatchTouchEvent(transformed)
            }
        } finally {
            // Frees the copy even if the child's dispatch throws, and the caller's event is left
            // unchanged.
            transformed.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val grid = getChildAt(0) as? GridLayout ?: return
        // A zero side leaves the grid unmeasured and avoids dividing by a zero height.
        if (width == 0 || height == 0) return
        // Wider areas get more columns; never fewer than two, and the column
        // count is never reduced.
        val estimated = kotlin.math.ceil(sqrt(grid.childCount.toDouble() * width / height * 1.35))
            .toInt().coerceAtLeast(2)
        val columns = safeGridColumnCount(estimated, grid.columnCount)
        if (columns > grid.columnCount) grid.columnCount = columns
        // Re-spec every child on each pass so it gets its row and column for
        // the current column count.
        for (i in 0 until grid.childCount) {
            val child = grid.getChildAt(i)
            val p = child.layoutParams as GridLayout.LayoutParams
            val cell = gridCellPosition(i, columns)
            p.columnSpec = GridLayout.spec(cell.column, 1f)
            p.rowSpec = GridLayout.spec(cell.row)
        }
        // Gives the grid exactly half the view width per column and unbounded height, so 6 columns
        // in a 1000-wide view are measured 3000 wide and shrunk in onLayout.
        grid.measure(
            MeasureSpec.makeMeasureSpec(width * columns / 2, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val grid = getChildAt(0) ?: return
        // Lays the grid out at its natural size. Scale and translation only shrink it visually,
        // which is why touches need the matrix mapping.
        grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
        // Scale down uniformly (never up) and centre the result.
        val scale = minOf(
            1f,
            minOf(width.toFloat() / grid.measuredWidth.coerceAtLeast(1),
                height.toFloat() / grid.measuredHeight.coerceAtLeast(1))
        )
        // Example: a 1000 by 800 view and a 1500 by 600 grid give scale min(1, 0.667, 1.333) =
        // 0.667. That draws a 1000 by 400 image with translationX 0 and translationY 200.
        // coerceAtLeast(1) keeps a zero-sized grid from dividing by zero.
        grid.pivotX = 0f
        grid.pivotY = 0f
        grid.scaleX = scale
        grid.scaleY = scale
        grid.translationX = (width - grid.measuredWidth * scale) / 2f
        grid.translationY = (height - grid.measuredHeight * scale) / 2f
    }
}
