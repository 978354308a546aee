/*
 * A FrameLayout that shows its children blurred when setBlurred is on. On API 31 and up a
 * RenderEffect is attached to the view; below that, dispatchDraw paints the children into a
 * quarter-size bitmap, blurs it with RenderScript or a scale-down fallback, and draws the cached
 * result stretched over the view. blurDirty ties these together: invalidation, descendant
 * invalidation, size changes and setBlurred all set it, and the next legacy draw rebuilds the
 * bitmap and clears it.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout

/**
 * A FrameLayout that can blur its children.
 *
 * API 31+ uses [View.setRenderEffect]. Lower API levels render the children
 * into a small downsampled buffer that is blurred with RenderScript. If
 * RenderScript fails, that same buffer is downscaled and upscaled with
 * bilinear filtering to retain a soft effect.
 */
class CompatBlurFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /**
     * blurDirty starts true so the first legacy draw always builds a bitmap; blurredBitmap is
     * owned here and recycled on every rebuild, size change, detach or unblur.
     */
    private var blurred = false
    private var blurRadiusDp = DEFAULT_BLUR_RADIUS_DP
    private var blurDirty = true
    private var blurredBitmap: Bitmap? = null
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    /**
     * Clamped to 1 to 25 px; for example 4 dp at density 3 gives 12 px.
     */
    private val blurRadiusPx: Float
        get() = (blurRadiusDp * resources.displayMetrics.density).coerceIn(1f, 25f)

    /**
     * Repeat calls with the same state do nothing; turning blur off frees the legacy bitmap
     * immediately.
     */
    fun setBlurred(value: Boolean, radiusDp: Float = DEFAULT_BLUR_RADIUS_DP) {
        if (blurred == value && blurRadiusDp == radiusDp) return
        blurred = value
        blurRadiusDp = radiusDp
        blurDirty = true
        if (!value) recycleBitmaps()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setRenderEffect(
                if (value) RenderEffect.createBlurEffect(blurRadiusPx, blurRadiusPx, Shader.TileMode.CLAMP) else null,
            )
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Normal drawing is used when blur is off, when RenderEffect handles it, or before the
        // view has a size.
        if (!blurred || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || width <= 0 || height <= 0) {
            super.dispatchDraw(canvas)
            return
        }

        // A 1080 by 1920 view gives a 270 by 480 buffer; dimensions never drop below 1.
        val downsample = LEGACY_DOWNSAMPLE
        val blurWidth = (width / downsample).toInt().coerceAtLeast(1)
        val blurHeight = (height / downsample).toInt().coerceAtLeast(1)
        val blurred = blurredBitmap
        // The bitmap is rebuilt when marked dirty, missing, or sized for an earlier layout.
        if (
            blurDirty ||
            blurred == null ||
            blurred.width != blurWidth ||
            blurredBitmap?.height != blurHeight
        ) {
            rebuildLegacyBlur()
        }
        val output = blurredBitmap
        if (output != null) {
            // The small bitmap is stretched to the full view with bitmap filtering, which adds
            // further softening.
            canvas.drawBitmap(output, null, RectF(0f, 0f, width.toFloat(), height.toFloat()), bitmapPaint)
        } else {
            // Reached only if the rebuild left no bitmap, in which case the children draw
            // unblurred.
            super.dispatchDraw(canvas)
        }
    }

    /**
     * Runs inside a draw pass, so the cost scales with how often children invalidate while
     * blurred.
     */
    private fun rebuildLegacyBlur() {
        recycleBitmaps()
        val sourceBitmap = Bitmap.createBitmap(
            (width / LEGACY_DOWNSAMPLE).toInt().coerceAtLeast(1),
            (height / LEGACY_DOWNSAMPLE).toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        // Scaling the canvas lets the children draw at full layout coordinates into the
        // quarter-size buffer.
        Canvas(sourceBitmap).apply {
            scale(1f / LEGACY_DOWNSAMPLE, 1f / LEGACY_DOWNSAMPLE)
            super.dispatchDraw(this)
        }
        // Any exception from RenderScript falls back to downsampleBlur, so blurring never fails
        // outright on the legacy path.
        blurredBitmap = runCatching { renderScriptBlur(sourceBitmap) }.getOrElse {
            downsampleBlur(sourceBitmap)
        }
        sourceBitmap.recycle()
        blurDirty = false
    }

    /**
     * A new RenderScript context is created per rebuild and destroyed in the finally blocks even
     * if the blur throws.
     */
    private fun renderScriptBlur(source: Bitmap): Bitmap {
        val destination = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val renderScript = RenderScript.create(context.applicationContext)
        try {
            val input = Allocation.createFromBitmap(renderScript, source)
            val output = Allocation.createFromBitmap(renderScript, destination)
            val blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            try {
                // The source buffer is downsampled, so the radius is divided by
                // LEGACY_DOWNSAMPLE as well.
                blur.setRadius((blurRadiusPx / LEGACY_DOWNSAMPLE).coerceIn(1f, 25f))
                blur.setInput(input)
                blur.forEach(output)
                output.copyTo(destination)
            } finally {
                blur.destroy()
                input.destroy()
                output.destroy()
            }
        } finally {
            renderScript.destroy()
        }
        return destination
    }

    /**
     * The buffer is shrunk by 8 again, to 1/32 of the view in total, then scaled back up with
     * filtering, so blockiness is smoothed into a blur.
     */
    private fun downsampleBlur(source: Bitmap): Bitmap {
        val tiny = Bitmap.createScaledBitmap(
            source,
            (source.width / 8).coerceAtLeast(1),
            (source.height / 8).coerceAtLeast(1),
            true,
        )
        val restored = Bitmap.createScaledBitmap(tiny, source.width, source.height, true)
        // createScaledBitmap can return its input when sizes match, so tiny is recycled only when
        // a new bitmap came back.
        if (restored !== tiny) tiny.recycle()
        return restored
    }

    /**
     * Any redraw request marks the cached blur stale, so legacy drawing reflects new child
     * content.
     */
    override fun invalidate() {
        blurDirty = true
        super.invalidate()
    }

    @Deprecated("Deprecated in the Android View API")
    override fun invalidateChildInParent(location: IntArray?, dirty: Rect?): ViewParent? {
        blurDirty = true
        return super.invalidateChildInParent(location, dirty)
    }

    override fun onDescendantInvalidated(child: View, target: View) {
        blurDirty = true
        super.onDescendantInvalidated(child, target)
    }

    /**
     * The old bitmap no longer matches the size, so it is freed now and rebuilt on the next draw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        blurDirty = true
        recycleBitmaps()
    }

    /**
     * Frees the bitmap while detached; the next draw rebuilds it because blurredBitmap is null.
     */
    override fun onDetachedFromWindow() {
        recycleBitmaps()
        super.onDetachedFromWindow()
    }

    private fun recycleBitmaps() {
        val bitmap = blurredBitmap
        bitmap?.recycle()
        blurredBitmap = null
    }

    private companion object {
        const val DEFAULT_BLUR_RADIUS_DP = 4f
        // Scale factor of the legacy off-screen blur buffer.
        const val LEGACY_DOWNSAMPLE = 4f
    }
}
