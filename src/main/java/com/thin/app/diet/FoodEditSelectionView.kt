/*
 * A selection overlay that moves, scales and rotates its parent view in response to touch. It
 * draws a rounded border plus three corner icons: rotate at top-left, close at top-right and scale
 * at bottom-left. On ACTION_DOWN, onTouchEvent picks a TouchMode from the handle that was hit and
 * records the starting state. MOVE events then write translation, scale or rotation straight onto
 * the parent, and UP reports the result through onTap, onTransform or onDelete. screenMatrix
 * converts view coordinates to screen coordinates so they match MotionEvent raw values; both
 * gesture setup and isHandleAt rely on it.
 */
package com.thin.app.diet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.content.res.AppCompatResources
import com.thin.app.R
import kotlin.math.atan2
import kotlin.math.hypot

class FoodEditSelectionView(context: Context) : View(context) {

    enum class BorderStyle { SOLID, DASHED, DOT, STAR, FREEHAND, SEGMENT }

    private var onTransform: (() -> Unit)? = null
    private var onTap: (() -> Unit)? = null
    private var onDelete: (() -> Unit)? = null

    fun setOnTransform(listener: () -> Unit) { onTransform = listener }
    fun setOnTap(listener: () -> Unit) { onTap = listener }
    fun setOnDelete(listener: () -> Unit) { onDelete = listener }

    private var touchMode = TouchMode.NONE
    private val density = resources.displayMetrics.density
    /**
     * At density 2 this is 50px, so handleRadius is 25px.
     */
    private val handleSize = 25f * density
    private val handleRadius = handleSize / 2f
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
    }
    private val rotateIcon = icon(R.drawable.ic_rotate)
    private val closeIcon = icon(R.drawable.ic_close)
    private val scaleIcon = icon(R.drawable.ic_fangdasuoxiao)

    private var gestureCenterX = 0f
    private var gestureCenterY = 0f
    private var startDistance = 0f
    private var startScale = 1f
    private var lastAngle = 0f
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var downRawX = 0f
    private var downRawY = 0f
    private var dragged = false

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        isClickable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        borderPaint.color = Color.rgb(82, 119, 44)
        // The border is inset by handleRadius so each icon centre sits on a corner; a 200x100 view
        // with radius 25 gives the rect 25..175 by 25..75.
        canvas.drawRoundRect(RectF(handleRadius, handleRadius, width - handleRadius, height - handleRadius), 8f * density, 8f * density, borderPaint)
        drawIcon(canvas, rotateIcon, handleRadius, handleRadius)
        drawIcon(canvas, closeIcon, width - handleRadius, handleRadius)
        drawIcon(canvas, scaleIcon, handleRadius, height - handleRadius)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The gesture transforms the parent rather than this view, so touches are refused when the
        // parent is not a View.
        val target = parent as? View ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The parent's pivot is mapped to screen space so that scale distances and
                // rotation angles use the same coordinates as rawX and rawY.
                val center = floatArrayOf(target.pivotX, target.pivotY)
                screenMatrix(target).mapPoints(center)
                gestureCenterX = center[0]
                gestureCenterY = center[1]
                lastRawX = event.rawX
                lastRawY = event.rawY
                downRawX = event.rawX
                downRawY = event.rawY
                dragged = false
                // Hit circles use handleSize, twice the drawn radius, so they can overlap on small
                // views; this order gives delete priority over rotate, and rotate over scale.
                touchMode = when {
                    hit(event.x, event.y, width - handleRadius, handleRadius) -> TouchMode.DELETE
                    hit(event.x, event.y, handleRadius, handleRadius) -> TouchMode.ROTATE
                    hit(event.x, event.y, handleRadius, height - handleRadius) -> TouchMode.SCALE
                    else -> TouchMode.DRAG
                }
                // Clamping to 1 keeps the SCALE division finite when the press lands on the pivot.
                startDistance = hypot(event.rawX - gestureCenterX, event.rawY - gestureCenterY).coerceAtLeast(1f)
                // Only scaleX is read because SCALE mode writes the same value to both axes.
                startScale = target.scaleX
                lastAngle = angle(event.rawX, event.rawY, gestureCenterX, gestureCenterY)
                target.parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Once the finger passes the touch slop from the down point, dragged stays true
                // for the rest of the gesture.
                if (hypot(event.rawX - downRawX, event.rawY - downRawY) > ViewConfiguration.get(context).scaledTouchSlop) dragged = true
                when (touchMode) {
                    TouchMode.DRAG -> {
                        // Raw screen deltas are used because this view moves with the parent, so
                        // its local coordinates would shift under the finger.
                        target.translationX += event.rawX - lastRawX
                        target.translationY += event.rawY - lastRawY
                        lastRawX = event.rawX
                        lastRawY = event.rawY
                    }
                    TouchMode.SCALE -> {
                        val distance = hypot(event.rawX - gestureCenterX, event.rawY - gestureCenterY)
                        // For example, startScale 1 and startDistance 100 give 1.5 at distance
                        // 150, while distance 50 gives 0.5, which is clamped up to 0.65.
                        val scale = (startScale * distance / startDistance).coerceIn(0.65f, 5f)
                        target.scaleX = scale
                        target.scaleY = scale
                    }
                    TouchMode.ROTATE -> {
                        val current = angle(event.rawX, event.rawY, gestureCenterX, gestureCenterY)
                        // Wrap the angle change into [-180, 180) to avoid jumps across the ±180° boundary
                        val delta = (current - lastAngle + 540f).rem(360f) - 180f
                        // For example, lastAngle 170 and current -170 give (200 rem 360) - 180 =
                        // 20, a small turn rather than -340.
                        target.rotation += delta
                        lastAngle = current
                    }
                    else -> Unit
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                // A tap is a DRAG-mode gesture that never passed the slop.
                if (touchMode == TouchMode.DRAG && !dragged) onTap?.invoke()
                if (dragged && (touchMode == TouchMode.DRAG || touchMode == TouchMode.SCALE || touchMode == TouchMode.ROTATE)) onTransform?.invoke()
                // Delete also requires the release to fall within the close handle, so sliding off
                // it before lifting cancels the delete.
                if (touchMode == TouchMode.DELETE && hit(event.x, event.y, width - handleRadius, handleRadius)) onDelete?.invoke()
                touchMode = TouchMode.NONE
                target.parent?.requestDisallowInterceptTouchEvent(false)
                performClick()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                touchMode = TouchMode.NONE
                target.parent?.requestDisallowInterceptTouchEvent(false)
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
     * Maps a raw screen point into this view's local space through the inverted screenMatrix, then
     * tests it against the three corner handles; returns false if the matrix cannot be inverted.
     */
    fun isHandleAt(rawX: Float, rawY: Float): Boolean {
        val inverse = Matrix()
        if (!screenMatrix(this).invert(inverse)) return false
        val point = floatArrayOf(rawX, rawY)
        inverse.mapPoints(point)
        return hit(point[0], point[1], handleRadius, handleRadius) || hit(point[0], point[1], width - handleRadius, handleRadius) || hit(point[0], point[1], handleRadius, height - handleRadius)
    }

    private fun screenMatrix(view: View): Matrix {
        val matrix = Matrix()
        view.transformMatrixToGlobal(matrix)
        val root = IntArray(2)
        val window = IntArray(2)
        view.rootView.getLocationOnScreen(root)
        view.rootView.getLocationInWindow(window)
        // transformMatrixToGlobal yields window coordinates; adding the root view's
        // screen-minus-window offset turns them into screen coordinates.
        matrix.postTranslate((root[0] - window[0]).toFloat(), (root[1] - window[1]).toFloat())
        return matrix
    }

    private fun drawIcon(canvas: Canvas, drawable: Drawable?, cx: Float, cy: Float) {
        drawable ?: return
        val half = handleSize / 2f
        // Each icon is a handleSize square centred on the given point.
        drawable.setBounds((cx - half).toInt(), (cy - half).toInt(), (cx + half).toInt(), (cy + half).toInt())
        drawable.draw(canvas)
    }

    /**
     * mutate() gives this view its own drawable state, so changes to these icons do not reach
     * other users of the same resource.
     */
    private fun icon(resId: Int) = AppCompatResources.getDrawable(context, resId)?.mutate()
    private fun hit(x: Float, y: Float, cx: Float, cy: Float) = hypot(x - cx, y - cy) <= handleSize
    /**
     * Returns degrees in (-180, 180]; because screen y grows downward, an increasing angle means
     * clockwise motion.
     */
    private fun angle(x: Float, y: Float, cx: Float, cy: Float) = Math.toDegrees(atan2((y - cy).toDouble(), (x - cx).toDouble())).toFloat()

    /**
     * NONE is set after UP or CANCEL; MOVE events in NONE or DELETE change nothing.
     */
    private enum class TouchMode { NONE, DRAG, SCALE, ROTATE, DELETE }
}
