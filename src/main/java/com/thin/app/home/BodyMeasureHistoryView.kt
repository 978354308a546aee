/*
 * Draws body-measurement history records as a stack of fixed-height rows, each of which can be
 * swiped left to reveal a delete icon underneath it. setRecords replaces the list and resets any
 * open row. onTouchEvent turns gestures into a drag offset and calls settleRow, which animates
 * that offset and commits openRow when the animation ends. onDraw reads activeRow, openRow,
 * animatingRow, dragOffset and swiping to decide how far each row is shifted. A tap on the
 * revealed area of the open row passes that record's id to onDeleteRequested.
 */
package com.thin.app.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.core.content.ContextCompat

import com.thin.app.R

import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class BodyMeasureHistoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private data class Entry(val id: String, val name: String, val value: String, val date: String)

    /**
     * Receives the id of the record whose delete area was tapped; it is not called for blank ids.
     */
    var onDeleteRequested: ((String) -> Unit)? = null

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rowHeight = dp(52)
    /**
     * Both the farthest a row can slide left and the width of the tappable delete strip; at
     * density 2 this is (56*2+0.5).toInt() = 112px.
     */
    private val revealWidth = dp(56).toFloat()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Indexed by dimensionIndex when drawing, so the index passed to setRecords must be between 0
     * and 6.
     */
    private val icons = intArrayOf(
        R.drawable.ic_body_measure_1,
        R.drawable.ic_body_measure_2,
        R.drawable.ic_body_measure_3,
        R.drawable.ic_body_measure_4,
        R.drawable.ic_body_measure_chest,
        R.drawable.ic_body_measure_waist,
        R.drawable.ic_body_measure_6
    )
    private val deleteIcon = (ContextCompat.getDrawable(
        context,
        R.drawable.ic_body_history_delete
    ) as BitmapDrawable).bitmap
    private val entries = mutableListOf<Entry>()
    /**
     * activeRow is the row under the current finger, openRow the row left revealed, and
     * animatingRow the row whose offset is being animated; -1 means none.
     */
    private var dimensionIndex = 5
    private var activeRow = -1
    private var openRow = -1
    private var animatingRow = -1
    private var downX = 0f
    private var downY = 0f
    private var dragStartOffset = 0f
    /**
     * Horizontal shift in pixels, always kept between -revealWidth and 0.
     */
    private var dragOffset = 0f
    private var swiping = false
    private var settleAnimator: ValueAnimator? = null

    init {
        setRecords(5, "腰围", emptyList())
    }

    /**
     * Every record gets the same name and icon because one dimension is shown at a time; openRow
     * is cleared so a stale index cannot point into the new list.
     */
    fun setRecords(index: Int, name: String, records: List<DimensionRecordPayload>) {
        dimensionIndex = index
        settleAnimator?.end()
        entries.clear()
        entries.addAll(records.map { Entry(it.id, name, it.value, toDisplayDate(it.recordDate)) })
        openRow = -1
        dragOffset = 0f
        requestLayout()
        invalidate()
    }

    /**
     * Expects three dash-separated parts, so "x-07-09" becomes "7月9日"; numeric parts lose leading
     * zeros, non-numeric parts are kept as text, and any other shape is returned unchanged.
     */
    private fun toDisplayDate(date: String): String {
        val parts = date.split('-')
        if (parts.size != 3) return date
        val month = parts[1].toIntOrNull() ?: parts[1]
        val day = parts[2].toIntOrNull() ?: parts[2]
        return "${month}月${day}日"
    }

    /**
     * Height is rows times rowHeight, so an empty list measures zero tall; the parent's height
     * spec is ignored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            rowHeight * entries.size
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        entries.forEachIndexed { index, entry ->
            drawRow(canvas, index, entry)
        }
    }

    private fun drawRow(canvas: Canvas, index: Int, entry: Entry) {
        val top = index * rowHeight.toFloat()
        val bottom = top + rowHeight.toFloat()
        // A dragged or animating row follows dragOffset, a settled open row rests fully revealed,
        // and every other row sits at 0.
        val offset = when {
            index == activeRow && swiping -> dragOffset
            index == animatingRow -> dragOffset
            index == openRow -> -revealWidth
            else -> 0f
        }

        // Delete icon sits underneath the row and is revealed by swiping left
        canvas.save()
        // Clipping to the row keeps the shifted content and the icon from drawing into
        // neighbouring rows.
        canvas.clipRect(0f, top, width.toFloat(), bottom)
        val iconRight = width.toFloat() - dp(18)
        val iconCenterY = top + rowHeight / 2f
        canvas.drawBitmap(
            deleteIcon,
            null,
            RectF(iconRight - dp(12), iconCenterY - dp(12), iconRight + dp(12), iconCenterY + dp(12)),
            paint
        )

        // The icon was drawn first, so the opaque white rectangle translated here covers it except
        // for the part exposed by a negative offset.
        canvas.save()
        canvas.translate(offset, 0f)
        paint.color = Color.WHITE
        canvas.drawRect(0f, top, width.toFloat(), bottom, paint)
        paint.color = Color.parseColor("#F6F8F2")
        canvas.drawCircle(dp(14).toFloat(), top + rowHeight / 2f, dp(12).toFloat(), paint)
        ContextCompat.getDrawable(context, icons[dimensionIndex])?.let { drawable ->
            drawable.setBounds(dp(6), (top + dp(18)).toInt(), dp(22), (top + dp(34)).toInt())
            drawable.draw(canvas)
        }
        drawText(canvas, entry.name, dp(32).toFloat(), top + dp(19), 9f, "#929292", false)
        drawText(canvas, "${entry.value}cm", dp(32).toFloat(), top + dp(35), 11f, "#222222", false)
        // Paint is shared by every row, so the alignment is switched back to left before later
        // text is drawn.
        paint.textAlign = Paint.Align.RIGHT
        drawText(canvas, entry.date, width - dp(4).toFloat(), top + dp(27), 9f, "#999999", false)
        paint.textAlign = Paint.Align.LEFT
        paint.color = Color.parseColor("#E8E8E8")
        canvas.drawRect(0f, bottom - 1f, width.toFloat(), bottom, paint)
        canvas.restore()
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                settleAnimator?.end()
                downX = event.x
                downY = event.y
                // With rowHeight 104px, y = 250 selects row 2; a touch below the last row returns
                // false, so this view receives no more of that gesture.
                activeRow = (event.y / rowHeight).toInt().takeIf { it in entries.indices } ?: -1
                // Touching the already open row starts the drag from its revealed position, so a
                // rightward drag closes it.
                dragStartOffset = if (activeRow == openRow) -revealWidth else 0f
                dragOffset = dragStartOffset
                swiping = false
                return activeRow >= 0
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // A swipe starts only once horizontal movement passes the touch slop and outweighs
                // vertical movement, leaving vertical scrolls to the parent.
                if (!swiping && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    swiping = true
                }
                if (swiping) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    dragOffset = (dragStartOffset + dx).coerceIn(-revealWidth, 0f)
                    invalidate()
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (swiping) {
                    // Releasing at or past half the reveal width opens the row; with 112px, -60
                    // opens and -50 closes.
                    val shouldOpen = dragOffset <= -revealWidth / 2f
                    settleRow(if (shouldOpen) activeRow else -1)
                } else {
                    // A tap on the revealed delete area of the open row requests deletion
                    if (openRow >= 0 && activeRow == openRow && event.x >= width - revealWidth) {
                        val entryId = entries[openRow].id
                        openRow = -1
                        dragOffset = 0f
                        invalidate()
                        if (entryId.isNotBlank()) onDeleteRequested?.invoke(entryId)
                        performClick()
                    } else {
                        settleRow(-1)
                        performClick()
                    }
                }
                parent.requestDisallowInterceptTouchEvent(false)
                activeRow = -1
                swiping = false
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled swipe animates back toward whatever row was open before.
                settleRow(openRow)
                parent.requestDisallowInterceptTouchEvent(false)
                activeRow = -1
                swiping = false
                return true
            }
        }
        return true
    }

    private fun settleRow(targetRow: Int) {
        // The animation runs on the row being dragged, or otherwise on the open row; with neither,
        // openRow is set at once.
        animatingRow = if (swiping) activeRow else openRow
        if (animatingRow < 0) {
            openRow = targetRow
            invalidate()
            return
        }
        // An open row that was tapped rather than dragged starts from its fully revealed position
        // instead of from dragOffset.
        val from = if (swiping || animatingRow != openRow) dragOffset else -revealWidth
        val to = if (targetRow >= 0) -revealWidth else 0f
        ValueAnimator.ofFloat(from, to).apply {
            duration = 160L
            addUpdateListener {
                dragOffset = it.animatedValue as Float
                invalidate()
            }
            // openRow changes only here, so until the animation ends the row is drawn from
            // dragOffset through animatingRow.
            doOnEnd {
                settleAnimator = null
                openRow = targetRow
                animatingRow = -1
                dragOffset = to
                invalidate()
            }
            settleAnimator = this
            start()
        }
    }

    private fun ValueAnimator.doOnEnd(block: () -> Unit) {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = block()
        })
    }

    override fun performClick(): Boolean = super.performClick()

    private fun drawText(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        size: Float,
        color: String,
        bold: Boolean
    ) {
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor(color)
        paint.textSize = size * density
        paint.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        canvas.drawText(text, x, y, paint)
    }

    /**
     * Rounds to the nearest whole pixel; the Float overload does not round.
     */
    private fun dp(value: Int): Int = (value * density + 0.5f).toInt()
    private fun dp(value: Float): Float = value * density
}
