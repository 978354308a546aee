/*
 * Plays a return animation inside the current window that moves two snapshots from a result card
 * onto matching views of a home fragment. attach keeps the fragment only weakly. prepare asks that
 * fragment for the two target views, snapshots each one, and screenshots the window with both
 * targets hidden; it returns null when the fragment is not showing. play then snapshots the two
 * source views, adds a full-screen overlay that draws that background and the moving elements, and
 * drives it with a 420 ms animator before calling onFinished. All element rectangles are kept in
 * screen coordinates and are made root-relative only when drawn.
 */
package com.thin.app.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.util.Pair
import com.thin.app.home.LegacyHomeFragment
import java.lang.ref.WeakReference

/**
 * 拍照结果弹窗关闭时在同一 Window 内的转移动画：结果卡的两个元素过渡到首页目标元素，
 * 背景为隐藏目标元素后截取的首页画面。
 */
internal object FoodResultReturnTransition {

    data class Destination(
        val background: Bitmap,
        val food: Element,
        val calorie: Element
    )

    data class Element(val bitmap: Bitmap, val rect: RectF)

    private var home = WeakReference<LegacyHomeFragment>(null)

    fun attach(fragment: LegacyHomeFragment) {
        home = WeakReference(fragment)
    }

    suspend fun prepare(state: FoodRecognizeUiState): Destination? {
        // Gives null unless the fragment is still alive, added, has a view and is not hidden, so
        // nothing is captured from a fragment that is off screen.
        val fragment = home.get()
            ?.takeIf { it.isAdded && it.view != null && !it.isHidden }
            ?: return null
        val target = fragment.prepareFoodReturn(state) ?: return null
        val rootView = fragment.activity?.window?.decorView ?: return null
        val food = captureElement(target.first)
        val calorie = captureElement(target.second)
        // The targets are snapshotted first while they are visible, then hidden for the background
        // capture, so the background does not show them under the moving elements.
        val background = captureWithout(rootView, target.first, target.second)
        return Destination(background, food, calorie)
    }

    fun play(
        activity: Activity,
        sourceFood: View,
        sourceCalorie: View,
        destination: Destination,
        onFinished: () -> Unit
    ) {
        val root = activity.window.decorView as ViewGroup
        val source = captureElement(sourceFood)
        val sourceCal = captureElement(sourceCalorie)
        // Element rects are screen coordinates, and drawElement subtracts this root offset from
        // every edge.
        val rootLocation = IntArray(2)
        root.getLocationOnScreen(rootLocation)
        val overlay = object : View(activity) {
            var progress = 0f
            private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            private val addPaint = PorterDuffXfermode(PorterDuff.Mode.ADD)

            override fun onDraw(canvas: Canvas) {
                // drawElement leaves the paint alpha changed, so it is reset each frame before the
                // background is drawn.
                paint.alpha = 255
                canvas.drawBitmap(destination.background, 0f, 0f, paint)
                drawElement(canvas, source, destination.food)
                drawElement(canvas, sourceCal, destination.calorie)
            }

            private fun lerp(a: Float, b: Float) = a + (b - a) * progress

            // 位置随进度插值，后 65% 的进度内由源图交叉淡入到目标图
            private fun drawElement(canvas: Canvas, from: Element, to: Element) {
                val rect = RectF(
                    lerp(from.rect.left, to.rect.left) - rootLocation[0],
                    lerp(from.rect.top, to.rect.top) - rootLocation[1],
                    lerp(from.rect.right, to.rect.right) - rootLocation[0],
                    lerp(from.rect.bottom, to.rect.bottom) - rootLocation[1]
                )
                // The cross-fade starts only after 35% of the progress. For example, progress 0.35
                // gives t 0, progress 0.675 gives t 0.5 (both bitmaps at alpha 127), and progress
                // 1 gives t 1.
                val t = ((progress - 0.35f) / 0.65f).coerceIn(0f, 1f)
                // The offscreen layer limits the ADD blend to the two element bitmaps, so the
                // target is not added onto the background below.
                val count = canvas.saveLayer(rect, null)
                paint.alpha = ((1f - t) * 255f).toInt()
                canvas.drawBitmap(from.bitmap, null, rect, paint)
                paint.alpha = (t * 255f).toInt()
                paint.xfermode = addPaint
                canvas.drawBitmap(to.bitmap, null, rect, paint)
                paint.xfermode = null
                canvas.restoreToCount(count)
            }
        }.apply {
            // A clickable overlay takes all touches while the animation runs.
            isClickable = true
            tag = "food_result_return_overlay"
        }
        root.addView(
            overlay,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 420L
            interpolator = DecelerateInterpolator(1.6f)
            addUpdateListener {
                overlay.progress = it.animatedValue as Float
                overlay.invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onFinished is deferred to the next animation frame instead of being called
                    // inside the end callback.
                    overlay.postOnAnimation { onFinished() }
                }
            })
            start()
        }
    }

    private fun capture(view: View): Bitmap {
        // A zero width or height is raised to 1 because Bitmap.createBitmap rejects zero sizes.
        val bitmap = Bitmap.createBitmap(
            view.width.coerceAtLeast(1),
            view.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun captureWithout(root: View, vararg hidden: View): Bitmap {
        val states = hidden.map { it.visibility }
        return try {
            hidden.forEach { it.visibility = View.INVISIBLE }
            capture(root)
        } finally {
            // The original visibilities are restored by index in finally, even when capture
            // throws.
            hidden.forEachIndexed { index, view -> view.visibility = states[index] }
        }
    }

    private fun captureElement(view: View): Element {
        val source = capture(view)
        // Crops to the bounds reported by FoodImageHelper.contentBounds, or keeps the whole bitmap
        // when it returns null.
        val content = FoodImageHelper.contentBounds(source, 0) ?: Rect(0, 0, source.width, source.height)
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val cropped = Bitmap.createBitmap(
            source,
            content.left,
            content.top,
            content.width(),
            content.height()
        )
        // The source is recycled only when the crop is a different object, so a returned bitmap is
        // never recycled.
        if (cropped !== source) source.recycle()
        // Example: a view at screen (100, 200) with content from (10, 5) to (60, 45) gives the
        // rect 110,205 to 160,245.
        val rect = RectF(
            (location[0] + content.left).toFloat(),
            (location[1] + content.top).toFloat(),
            (location[0] + content.right).toFloat(),
            (location[1] + content.bottom).toFloat()
        )
        return Element(cropped, rect)
    }
}
