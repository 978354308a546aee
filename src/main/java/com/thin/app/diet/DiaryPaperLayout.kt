/*
 * Hosts the diary page: it draws its children clipped to the opaque part of its background for
 * export, and it takes over touches to drag and pinch one selected view. On each down event,
 * gestureTarget picks the view. If a selection handle inside that view is under the finger, the
 * whole gesture is forwarded to the handle in the handle's own coordinates. Otherwise, moving past
 * touch slop or adding a second finger cancels the children's touch stream and switches to
 * transforming. Gesture state lives in fields reset at each down, and onTransform runs after a
 * finished drag or pinch.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.thin.app.R
import kotlin.math.hypot

/**
 * Routes page gestures: a touch on a selection handle goes to that handle; otherwise one or two
 * fingers move and scale only the selected target.
 */
class DiaryPaperLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * View chosen at the down event by gestureTarget; it is cleared when the gesture ends, so each
     * gesture queries it again.
     */
    private var target: View? = null
    /**
     * Handle that owns the current gesture; while it is set, every event goes to it and none go to
     * the children or the transform code.
     */
    private var activeHandle: FoodEditSelectionView? = null
    /**
     * True once this layout has taken the gesture from its children; the children then get no more
     * events until the next down.
     */
    private var transforming = false
    private var handleGesture = false
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Finger distance at the previous event, or 0 when fewer than two fingers were down, which
     * skips scaling on the first two-finger move.
     */
    private var lastSpan = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Queried on every down event; returning null or a view that is not shown leaves touches to
     * normal dispatch.
     */
    var gestureTarget: () -> View? = { null }
    var onTransform: (() -> Unit)? = null
    private var exportMask: Bitmap? = null
    /**
     * Background the cached mask was built from, compared by identity so that a different drawable
     * rebuilds the mask.
     */
    private var exportMaskBackground: Drawable? = null
    /**
     * DST_IN keeps the layer's existing pixels only where the mask is opaque.
     */
    private val exportMaskPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    init {
        clipToPadding = false
    }

    /**
     * Without a background or a size, the page is drawn unmasked; with transparentBackground the
     * background itself is left out in both paths.
     */
    fun drawForExport(canvas: Canvas, transparentBackground: Boolean) {
        val paperBackground = background
        if (paperBackground == null || width <= 0 || height <= 0) {
            if (transparentBackground) dispatchDraw(canvas) else draw(canvas)
            return
        }

        paperBackground.setBounds(0, 0, width, height)

        // Compute the opaque-surface mask into a cached bitmap only when the background or size changes.
        var m = exportMask
        if (m == null || m.width != width || m.height != height
            || exportMaskBackground !== paperBackground) {
            m = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            paperBackground.draw(Canvas(m))
            // Binarize: opaque surface pixels → -1 (all bits); transparent pixels → 0.
            val count = width * height
            val pixels = IntArray(count)
            m.getPixels(pixels, 0, width, 0, 0, width, height)
            for (i in 0 until count) {
                // Only alpha of at least 250 counts as surface, so an anti-aliased edge pixel with
                // alpha 200 becomes 0 and hides the children there.
                pixels[i] = if (Color.alpha(pixels[i]) >= 250) 0xFFFFFFFF.toInt() else 0
            }
            m.setPixels(pixels, 0, width, 0, 0, width, height)

            // The old mask is recycled only after the new one is ready.
            exportMask?.recycle()
            exportMask = m
            exportMaskBackground = paperBackground
        }

        if (!transparentBackground) paperBackground.draw(canvas)

        // Children are drawn into a separate layer so the mask cuts only them, not the background
        // already on the canvas.
        val layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        try {
            dispatchDraw(canvas)
            canvas.drawBitmap(m!!, 0f, 0f, exportMaskPaint)
        } finally {
            canvas.restoreToCount(layerId)
        }
    }

    override fun onDetachedFromWindow() {
        // Freeing the mask here means the next export rebuilds it.
        exportMask?.recycle()
        exportMask = null
        exportMaskBackground = null
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            target = gestureTarget()?.takeIf { it.isShown }
            transforming = false
            downX = ev.x; downY = ev.y; lastX = ev.x; lastY = ev.y; lastSpan = 0f
            // Handles are searched only among direct children of a target ViewGroup, using raw
            // screen coordinates, and the first hit wins.
            activeHandle = (target as? ViewGroup)?.let { layer ->
                (0 until layer.childCount).mapNotNull { layer.getChildAt(it) as? FoodEditSelectionView }
                    .filter { it.isShown && it.isHandleAt(ev.rawX, ev.rawY) }.firstOrNull()
            }
            handleGesture = activeHandle != null
        }

        activeHandle?.let { handle ->
            if (ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger takes the gesture from the handle: the handle gets a cancel, and
                // the same pointer-down falls through to start a transform below.
                dispatchToHandle(handle, ev, cancel = true)
                activeHandle = null
                handleGesture = false
            } else {
                dispatchToHandle(handle, ev)
                if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                    activeHandle = null; handleGesture = false; target = null
                }
                return true
            }
        }

        val selected = target
        // A second finger starts a transform at once; a single finger starts one only after moving
        // beyond touch slop, and never once a handle gesture was under way.
        if (selected != null && !transforming && (
                ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN ||
                    ev.actionMasked == MotionEvent.ACTION_MOVE && !handleGesture &&
                    hypot(ev.x - downX, ev.y - downY) > touchSlop)) {
            // Children get a cancel so that a half-started click or drag in them ends before this
            // layout takes the stream.
            val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
            super.dispatchTouchEvent(cancel); cancel.recycle()
            transforming = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (transforming && selected != null) {
            // On pointer-up the lifting finger is excluded, so focus and span already reflect the
            // remaining fingers and the next move does not jump.
            val pointers = (0 until ev.pointerCount).filter {
                ev.actionMasked != MotionEvent.ACTION_POINTER_UP || it != ev.actionIndex
            }
            val focusX = pointers.map { ev.getX(it) }.average().toFloat()
            val focusY = pointers.map { ev.getY(it) }.average().toFloat()
            val span = if (pointers.size >= 2) hypot(ev.getX(pointers[0]) - ev.getX(pointers[1]), ev.getY(pointers[0]) - ev.getY(pointers[1])) else 0f
            if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
                if (pointers.size == 1) moveTarget(selected, focusX - lastX, focusY - lastY)
                // Scale follows the span ratio: scale 1 with the span going from 100 to 150 gives
                // 1.5, clamped to 0.65 through 5, and both axes share the value.
                if (span > 0f && lastSpan > 0f)
                    (selected.scaleX * span / lastSpan).coerceIn(0.65f, 5f)
                        .let { selected.scaleX = it; selected.scaleY = it }
            }
            lastX = focusX; lastY = focusY; lastSpan = span
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                // onTransform runs only on up, while both up and cancel end the transform and
                // release the parent.
                if (ev.actionMasked == MotionEvent.ACTION_UP) onTransform?.invoke(); transforming = false; target = null
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            return true
        }

        return super.dispatchTouchEvent(ev).also {
            // Keeping the previous point here means the first transformed move shifts the target
            // only by its own step, not by the whole slop distance.
            if (ev.actionMasked == MotionEvent.ACTION_MOVE) { lastX = ev.x; lastY = ev.y }
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) target = null
        }
    }

    private fun dispatchToHandle(
        handle: FoodEditSelectionView, ev: MotionEvent, cancel: Boolean = false
    ) {
        // Maps the event from this layout's coordinates to screen space and then into the handle's
        // local space, so the handle sees positions as if it were touched directly.
        val mine = Matrix().also { transformMatrixToGlobal(it) }
        val theirs = Matrix().also { handle.transformMatrixToGlobal(it) }
        val inverse = Matrix()
        // A handle matrix that cannot be inverted, such as one with zero scale, drops the event.
        if (!theirs.invert(inverse)) return
        val transformed = MotionEvent.obtain(ev).apply {
            transform(mine); transform(inverse)
            if (cancel) action = MotionEvent.ACTION_CANCEL
        }
        handle.dispatchTouchEvent(transformed); transformed.recycle()
    }

    private fun moveTarget(selected: View, dx: Float, dy: Float) {
        val parentView = selected.parent as? View ?: return
        // Converts a finger delta in this layout's coordinates into the target parent's
        // coordinates; a 10 px drag under a parent scaled 2x adds 5 to the translation.
        val visual = Matrix().also(::transformMatrixToGlobal)
        val parent = Matrix().also(parentView::transformMatrixToGlobal)
        val inverse = Matrix()
        if (!parent.invert(inverse)) return
        val original = floatArrayOf(dx, dy).also(visual::mapVectors)
        inverse.mapVectors(original)
        selected.translationX += original[0]; selected.translationY += original[1]
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // These layers always cover the full paper, overriding the bounds the constraints gave
        // them; gone layers are skipped.
        val fullPaperLayerIds = intArrayOf(
            R.id.diaryBackground, R.id.editFoodCanvas, R.id.diaryStickers, R.id.diaryDoodle
        )
        for (id in fullPaperLayerIds) {
            findViewById<View>(id)?.takeIf { it.visibility != GONE }?.apply {
                measure(
                    MeasureSpec.makeMeasureSpec(this@DiaryPaperLayout.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(this@DiaryPaperLayout.height, MeasureSpec.EXACTLY)
                )
                layout(0, 0, this@DiaryPaperLayout.width, this@DiaryPaperLayout.height)
            }
        }
    }
}
