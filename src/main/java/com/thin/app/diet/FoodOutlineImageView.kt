/*
 * A sticker image that can draw a styled outline around its opaque pixels. The outline geometry
 * is built from the shown bitmap through OutlineGeometryBuilder and dropped whenever the image,
 * its size or the style changes. A style change draws the outline in along its loops; an export
 * stage fixes that drawing-in progress until it is cleared with null.
 */
package com.thin.app.diet

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class FoodOutlineImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /**
     * Null means no outline is drawn.
     */
    var outlineStyle: FoodEditSelectionView.BorderStyle? = null
        private set
    private var strokeColor = Color.WHITE
    val outlineColor: Int
        get() = strokeColor

    private var geometry: OutlineGeometry? = null
    private var drawProgress = 1f
    private var exportProgress: Float? = null
    private var animator: ValueAnimator? = null
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val segment = Path()

    fun setOutlineColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    /**
     * Sets the style and colour and draws the new outline in over 360 ms; a null style removes
     * the outline at once.
     */
    fun animateOutlineChange(style: FoodEditSelectionView.BorderStyle?, color: Int) {
        val styleChanged = style != outlineStyle
        outlineStyle = style
        strokeColor = color
        animator?.cancel()
        if (styleChanged) geometry = null
        if (style == null || !styleChanged) {
            drawProgress = 1f
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 360L
            addUpdateListener {
                drawProgress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * Builds the geometry for the current style and image if it is not built yet, so an export
     * can draw the outline at once.
     */
    suspend fun awaitOutlineGeometry() {
        ensureGeometry()
    }

    fun setOutlineExportProgress(progress: Float?) {
        exportProgress = progress
        invalidate()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        geometry = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        geometry = null
    }

    private fun ensureGeometry(): OutlineGeometry? {
        geometry?.let { return it }
        val style = outlineStyle ?: return null
        val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: return null
        if (width <= 0 || height <= 0 || bitmap.isRecycled) return null
        val built = runCatching {
            OutlineGeometryBuilder(
                bitmap,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                imageMatrix,
                style,
                resources.displayMetrics.density,
            ).build()
        }.getOrNull()
        geometry = built
        return built
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (outlineStyle == null) return
        val outline = ensureGeometry() ?: return
        val progress = (exportProgress ?: drawProgress).coerceIn(0f, 1f)
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        if (progress >= 1f) {
            fillPaint.color = strokeColor
            outline.paths.forEach { canvas.drawPath(it, fillPaint) }
        } else if (progress > 0f) {
            // The outline is drawn in from each loop's start along its direction of travel.
            linePaint.color = strokeColor
            linePaint.strokeWidth = 2f * resources.displayMetrics.density
            outline.loops.forEach { loop ->
                val length = loop.measure.length
                val drawn = length * progress
                segment.rewind()
                if (loop.reverse) {
                    val from = loop.start - drawn
                    if (from >= 0f) {
                        loop.measure.getSegment(from, loop.start, segment, true)
                    } else {
                        loop.measure.getSegment(0f, loop.start, segment, true)
                        loop.measure.getSegment(length + from, length, segment, true)
                    }
                } else {
                    val to = loop.start + drawn
                    if (to <= length) {
                        loop.measure.getSegment(loop.start, to, segment, true)
                    } else {
                        loop.measure.getSegment(loop.start, length, segment, true)
                        loop.measure.getSegment(0f, to - length, segment, true)
                    }
                }
                canvas.drawPath(segment, linePaint)
            }
        }
        canvas.restore()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        drawProgress = 1f
        super.onDetachedFromWindow()
    }
}
