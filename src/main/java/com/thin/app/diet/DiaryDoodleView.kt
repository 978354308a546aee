/*
 * The doodle layer over the diary paper. While drawing is enabled each touch stroke becomes one
 * ink entry with the current brush style, width and colour, or an eraser stroke that clears the
 * ink under it. Undo moves the last entry to a redo stack; a new stroke empties that stack.
 * While drawing is disabled touches pass through to the views below.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DiaryDoodleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private class Ink(val path: Path, val style: Int, val width: Float, val color: Int, val eraser: Boolean)

    private var drawing = false
    val drawingEnabled: Boolean
        get() = drawing

    /**
     * Index into R.array.diary_doodle_brushes: pen, pencil, marker, highlighter, crayon, dotted.
     */
    var brushStyle = 0
    var erasing = false
    var brushWidth = 4f * resources.displayMetrics.density
    var inkColor = Color.rgb(37, 40, 34)

    private val strokes = mutableListOf<Ink>()
    private val undone = mutableListOf<Ink>()
    /**
     * Set by clearInk so that undo can bring the cleared strokes back in one step.
     */
    private var cleared: List<Ink>? = null
    private var current: Ink? = null
    private var onHistoryChanged: () -> Unit = {}
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val canClear: Boolean
        get() = strokes.isNotEmpty()
    val canUndo: Boolean
        get() = strokes.isNotEmpty() || cleared != null
    val canRedo: Boolean
        get() = undone.isNotEmpty()

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setDrawingEnabled(enabled: Boolean) {
        drawing = enabled
        if (!enabled) current = null
    }

    fun setOnHistoryChanged(listener: () -> Unit) {
        onHistoryChanged = listener
    }

    fun clearInk() {
        if (strokes.isEmpty()) return
        cleared = strokes.toList()
        strokes.clear()
        undone.clear()
        invalidate()
        onHistoryChanged()
    }

    fun undo() {
        val restore = cleared
        if (strokes.isEmpty() && restore != null) {
            strokes.addAll(restore)
            cleared = null
        } else {
            undone.add(strokes.removeLastOrNull() ?: return)
        }
        invalidate()
        onHistoryChanged()
    }

    fun redo() {
        strokes.add(undone.removeLastOrNull() ?: return)
        invalidate()
        onHistoryChanged()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!drawing) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val width = if (erasing) brushWidth * 3f else brushWidth
                current = Ink(Path().apply { moveTo(event.x, event.y) }, brushStyle, width, inkColor, erasing).also {
                    strokes.add(it)
                }
                undone.clear()
                cleared = null
            }
            MotionEvent.ACTION_MOVE -> current?.path?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current?.path?.lineTo(event.x, event.y)
                if (current != null) onHistoryChanged()
                current = null
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strokes.forEach { ink ->
            if (ink.eraser) {
                paint.reset()
                paint.isAntiAlias = true
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                paint.strokeWidth = ink.width
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                canvas.drawPath(ink.path, paint)
            } else {
                drawBrush(canvas, ink.path, paint, ink.style, ink.width, ink.color)
            }
        }
    }

    companion object {
        /**
         * Strokes path with the brush style: 0 pen, 1 pencil (thin, soft), 2 marker (wide, square
         * ends), 3 highlighter (wide, translucent), 4 crayon (blurred edge), 5 dotted.
         */
        fun drawBrush(canvas: Canvas, path: Path, paint: Paint, style: Int, width: Float, color: Int) {
            paint.reset()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = color
            paint.strokeWidth = width
            when (style) {
                1 -> {
                    paint.strokeWidth = width * 0.6f
                    paint.alpha = 200
                }
                2 -> {
                    paint.strokeWidth = width * 1.8f
                    paint.strokeCap = Paint.Cap.SQUARE
                }
                3 -> {
                    paint.strokeWidth = width * 3f
                    paint.alpha = 90
                }
                4 -> paint.maskFilter = BlurMaskFilter(width * 0.6f, BlurMaskFilter.Blur.NORMAL)
                5 -> paint.pathEffect = DashPathEffect(floatArrayOf(0f, width * 2.2f), 0f)
            }
            canvas.drawPath(path, paint)
        }
    }
}
