/*
 * Overlay for a day change: it holds a snapshot of the previous paper and turns it away like a
 * page. Progress 0 shows the whole snapshot; at 1 it is gone. Turning to an earlier day lifts the
 * page from the left edge, to a later day from the right edge, with a shaded back of the page
 * along the fold.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class DietPageCurlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var snapshot: Bitmap? = null
    private var toEarlier = false
    private var progress = 0f
    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun show(snapshot: Bitmap, toEarlier: Boolean) {
        this.snapshot?.takeIf { it !== snapshot }?.recycle()
        this.snapshot = snapshot
        this.toEarlier = toEarlier
        progress = 0f
        visibility = VISIBLE
        invalidate()
    }

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun hide() {
        visibility = GONE
        snapshot?.recycle()
        snapshot = null
        progress = 0f
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = snapshot ?: return
        if (bitmap.isRecycled || progress >= 1f) return
        val w = width.toFloat()
        val h = height.toFloat()
        // The fold line sweeps across the page; the part behind it is turned over onto the front.
        val fold = w * (1f - progress)
        val turned = (w - fold).coerceAtMost(fold)
        canvas.save()
        if (toEarlier) canvas.scale(-1f, 1f, w / 2f, h / 2f)
        canvas.clipRect(0f, 0f, fold, h)
        if (toEarlier) canvas.scale(-1f, 1f, w / 2f, h / 2f)
        canvas.drawBitmap(bitmap, null, android.graphics.RectF(0f, 0f, w, h), null)
        canvas.restore()
        if (turned <= 0f) return
        canvas.save()
        if (toEarlier) canvas.scale(-1f, 1f, w / 2f, h / 2f)
        backPaint.shader = LinearGradient(fold - turned, 0f, fold, 0f, Color.rgb(236, 234, 226), Color.rgb(250, 249, 244), Shader.TileMode.CLAMP)
        canvas.drawRect(fold - turned, 0f, fold, h, backPaint)
        val shadow = turned.coerceAtMost(w * 0.08f)
        shadowPaint.shader = LinearGradient(fold, 0f, fold + shadow, 0f, Color.argb(70, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP)
        canvas.drawRect(fold, 0f, fold + shadow, h, shadowPaint)
        canvas.restore()
    }
}
