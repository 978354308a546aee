/*
 * Horizontal progress bar with fully rounded ends: a faint track in the bar's colour and the
 * filled part from the left. A started bar is at least as long as it is tall, so its ends stay
 * round.
 */
package com.thin.app.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.min

/**
 * JvmOverloads generates the one-, two- and three-argument constructors used by code and by layout
 * inflation.
 */
class RoundedProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * The track is the bar colour at alpha 0x33, about 20% opaque; setData recolours both paints
     * together.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ColorUtils.setAlphaComponent(DEFAULT_COLOR, TRACK_ALPHA) }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = DEFAULT_COLOR }
    private val bounds = RectF()
    private var progressPercent = 0

    fun setData(progressPercent: Int, @ColorInt color: Int) {
        // Out-of-range input is clamped: 150 draws as 100 and -5 as 0.
        this.progressPercent = progressPercent.coerceIn(0, 100)
        progressPaint.color = color
        trackPaint.color = ColorUtils.setAlphaComponent(color, TRACK_ALPHA)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no padding at density 2 the default is 16 px. resolveSize uses it for wrap_content,
        // capped by the parent's limit, while an exact height wins. The width takes the size the
        // spec offers.
        val defaultHeight = (DEFAULT_HEIGHT_DP * resources.displayMetrics.density).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(defaultHeight, heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = (width - paddingLeft - paddingRight).toFloat()
        val barHeight = (height - paddingTop - paddingBottom).toFloat()
        // Padding that leaves no room draws nothing.
        if (barWidth <= 0f || barHeight <= 0f) return
        // Half the height as the corner radius makes both ends semicircles.
        val radius = barHeight / 2f
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        bounds.set(left, top, left + barWidth, top + barHeight)
        canvas.drawRoundRect(bounds, radius, radius, trackPaint)
        // The track is drawn first so the fill covers it; at 0% only the track shows.
        if (progressPercent <= 0) return
        // On a 200 by 10 bar, 3% gives 6, raised to 10 so the fill is a full circle; 100% gives
        // 200, capped at the bar width.
        val filled = min(barWidth, max(barHeight, barWidth * progressPercent / 100f))
        bounds.set(left, top, left + filled, top + barHeight)
        canvas.drawRoundRect(bounds, radius, radius, progressPaint)
    }

    private companion object {
        const val DEFAULT_COLOR = 0xFF4CAF50.toInt()
        const val TRACK_ALPHA = 0x33
        const val DEFAULT_HEIGHT_DP = 8
    }
}
