/*
 * Draws a horizontal week slider from MIN_WEEKS to MAX_WEEKS and turns taps and drags into a
 * whole-week selection. updateFromTouch maps the touch x to a fraction of the track, rounds it to
 * a week and stores it in selectedWeeks. It then reports the week through onWeeksChanged and
 * requests a redraw. onDraw maps the week back to x with weekToX. Both directions use the same
 * track ends, 10dp in from each side, so they stay inverses of each other.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import kotlin.math.roundToInt

class GuideDurationSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val MIN_WEEKS = 1
        const val MAX_WEEKS = 20
        const val DEFAULT_WEEKS = 2

        private const val TRACK_HEIGHT_DP = 4f
        private const val THUMB_WIDTH_DP = 10f
        private const val THUMB_HEIGHT_DP = 22f
    }

    /**
     * Only setWeeks and touch handling change this, and both clamp first, so it always stays
     * within MIN_WEEKS..MAX_WEEKS.
     */
    var selectedWeeks: Int = DEFAULT_WEEKS
        private set
    /**
     * Runs only when the week actually changes. It is not called for the initial default.
     */
    private var onWeeksChanged: ((Int) -> Unit)? = null

    fun setOnWeeksChanged(listener: (Int) -> Unit) {
        onWeeksChanged = listener
    }

    private val brandColor = ContextCompat.getColor(context, R.color.brand_primary)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E4E4E4")
        strokeCap = Paint.Cap.ROUND
        strokeWidth = getDp(TRACK_HEIGHT_DP)
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = brandColor
        strokeCap = Paint.Cap.ROUND
        strokeWidth = getDp(TRACK_HEIGHT_DP)
    }

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = brandColor
    }

    private val endLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#000000")
        textAlign = Paint.Align.CENTER
        textSize = getDp(12f)
    }

    private val currentLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#000000")
        textAlign = Paint.Align.CENTER
        textSize = getDp(12f)
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    private val thumbRect = RectF()

    init {
        isClickable = true
    }

    fun setWeeks(weeks: Int) {
        // Out-of-range input is clamped: 0 becomes 1 and 25 becomes 20. An equal value returns
        // early without a callback or redraw.
        val next = weeks.coerceIn(MIN_WEEKS, MAX_WEEKS)
        if (selectedWeeks == next) return
        selectedWeeks = next
        onWeeksChanged?.invoke(selectedWeeks)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val startX = trackStartX()
        val endX = trackEndX()
        // Vertical positions are fixed dp offsets from the top: the track at 16dp and labels at
        // 42dp. They do not depend on the measured height.
        val centerY = getDp(16f)
        val thumbX = weekToX(selectedWeeks)

        canvas.drawLine(startX, centerY, endX, centerY, trackPaint)
        canvas.drawLine(startX, centerY, thumbX, centerY, progressPaint)

        val thumbWidth = getDp(THUMB_WIDTH_DP)
        val thumbHeight = getDp(THUMB_HEIGHT_DP)
        thumbRect.set(
            thumbX - thumbWidth / 2f,
            centerY - thumbHeight / 2f,
            thumbX + thumbWidth / 2f,
            centerY + thumbHeight / 2f,
        )
        // Using the thumb width as both corner radii rounds the thumb into a pill.
        canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint)

        val labelY = getDp(42f)
        val currentLabel = resources.getString(R.string.guide_step_duration_weeks, selectedWeeks)
        val labelHalf = currentLabelPaint.measureText(currentLabel) / 2f
        val horizontalPadding = getDp(2f)
        val labelMinX = labelHalf + horizontalPadding
        // Example: with a label half-width of 30px and padding of 2px, labelMinX is 32. A thumb at
        // x=12 therefore shifts the label right to 32.
        val labelMaxX = width - labelHalf - horizontalPadding
        // Keep the current label inside the view; center it when it does not fit.
        val labelX = if (labelMaxX >= labelMinX) {
            thumbX.coerceIn(labelMinX, labelMaxX)
        } else {
            width / 2f
        }
        val labelGap = getDp(6f)

        // End labels are hidden when the current label would overlap them.
        if (labelX - labelHalf > startX + endLabelPaint.measureText("1") / 2f + labelGap) {
            canvas.drawText("1", startX, labelY, endLabelPaint)
        }
        if (labelX + labelHalf + labelGap < endX - endLabelPaint.measureText("20") / 2f) {
            canvas.drawText("20", endX, labelY, endLabelPaint)
        }
        canvas.drawText(currentLabel, labelX, labelY, currentLabelPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from stealing the drag until up or cancel releases it.
                parent.requestDisallowInterceptTouchEvent(true)
                // A tap jumps straight to the touched week.
                updateFromTouch(event.x)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                updateFromTouch(event.x)
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun updateFromTouch(touchX: Float) {
        val startX = trackStartX()
        val endX = trackEndX()
        // Example at density 1 and width 360: the track runs from 10 to 350. A touch at 180 gives
        // fraction 0.5, and 1 + 0.5 × 19 = 10.5 rounds to 11. Touches past either end clamp to 1
        // or 20.
        val fraction = ((touchX - startX) / (endX - startX)).coerceIn(0f, 1f)
        val nextWeeks = (MIN_WEEKS + fraction * (MAX_WEEKS - MIN_WEEKS))
            .roundToInt()
            .coerceIn(MIN_WEEKS, MAX_WEEKS)
        if (nextWeeks == selectedWeeks) return
        selectedWeeks = nextWeeks
        onWeeksChanged?.invoke(selectedWeeks)
        invalidate()
    }

    private fun weekToX(weeks: Int): Float {
        val startX = trackStartX()
        val endX = trackEndX()
        // Inverse of updateFromTouch: week 1 sits at startX and week 20 at endX. Each week is 1/19
        // of the track.
        return startX + ((weeks - MIN_WEEKS).toFloat() / (MAX_WEEKS - MIN_WEEKS)) * (endX - startX)
    }

    private fun trackStartX(): Float = getDp(10f)

    private fun trackEndX(): Float = width - getDp(10f)

    /**
     * Converts dp to pixels with the display density.
     */
    private fun getDp(dp: Float): Float = dp * resources.displayMetrics.density
}
