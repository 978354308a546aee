/*
 * The statistics tab's body-measurement card: title and date label on top, chest, waist and hip
 * values on the left and a small figure on the right. With status "no_data" a hint stands in for
 * the values. The whole card is one click target that opens BodyMeasureActivity.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import com.thin.app.plan.PlanStore

class HomeBodyMeasureCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * density scales the fixed geometry, while scaled (the scaled density) sizes text so it
     * follows the user's font setting.
     */
    private val density = resources.displayMetrics.density
    private val scaled = resources.displayMetrics.scaledDensity
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = android.graphics.Color.WHITE }
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_primary); textSize = 16f * scaled; typeface = Typeface.DEFAULT_BOLD }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_secondary); textSize = 12f * scaled }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_primary); textSize = 14f * scaled; typeface = Typeface.DEFAULT_BOLD }
    private val rect = RectF()
    private var label = ""
    /**
     * Starts as "no_data", so before setOverview the card draws the title, an empty label and the
     * hint.
     */
    private var status = "no_data"
    private var measurements: Map<String, DimensionMeasurementPayload> = emptyMap()

    init {
        // Clickable so that touches anywhere on the card are taken by this one view.
        isClickable = true
    }

    fun setOverview(label: String, status: String, measurements: Map<String, DimensionMeasurementPayload>) {
        this.label = label
        this.status = status
        this.measurements = measurements
        // The spoken description is the same lines that onDraw draws, joined by spaces.
        contentDescription = texts().joinToString(" ")
        invalidate()
    }

    /**
     * What the card says, top to bottom: title, date label, then the three values or the hint.
     */
    private fun texts(): List<String> {
        val title = context.getString(R.string.body_measure_title)
        // Either signal alone gives the three-line form, with the hint as the third entry; onDraw
        // relies on that count.
        if (status == "no_data" || measurements.isEmpty()) return listOf(title, label, context.getString(R.string.home_body_measure_empty))
        // One line per PARTS entry in PARTS order; a missing or blank value shows "--", e.g. an
        // empty waist value gives the waist name followed by "--".
        return listOf(title, label) + PARTS.map { (key, name) ->
            val value = measurements[key]?.value?.takeIf { it.isNotBlank() } ?: "--"
            context.getString(name) + " " + context.getString(R.string.home_body_measure_value, value)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, 16f * density, 16f * density, backgroundPaint)
        val pad = 16f * density
        val lines = texts()
        // Using textSize as the offset puts the title's baseline roughly one text height below the
        // top padding.
        canvas.drawText(lines[0], pad, pad + titlePaint.textSize, titlePaint)
        // The date label goes on the title's baseline, 8 dp to the right of the measured title
        // width.
        canvas.drawText(lines[1], pad + titlePaint.measureText(lines[0]) + 8f * density, pad + titlePaint.textSize, labelPaint)
        // y is moved down before each line is drawn, so the first value already sits one line
        // below this starting point.
        var y = pad + titlePaint.textSize + 12f * density
        lines.drop(2).forEach { line ->
            y += valuePaint.textSize + 4f * density
            // Exactly three lines means the hint form, so the hint uses the smaller label style
            // and the values use the bold value style.
            canvas.drawText(line, pad, y, if (lines.size == 3) labelPaint else valuePaint)
        }
        // The small figure follows the sex of the saved plan, as the full figure does.
        val drawable = ContextCompat.getDrawable(
            context,
            if (PlanStore.load(context)?.sex == 2) R.drawable.img_body_measure_male_small else R.drawable.img_body_measure_female_small
        ) as? BitmapDrawable ?: return
        // The image fills the card's height inside the padding, and never less than 1 px, which
        // keeps the division below valid.
        val imageHeight = (height - 2 * pad).toInt().coerceAtLeast(1)
        // Keeps the bitmap's aspect ratio in whole pixels: a 200×400 bitmap drawn 100 px high is
        // 50 px wide.
        val imageWidth = drawable.bitmap.width * imageHeight / drawable.bitmap.height.coerceAtLeast(1)
        // Right-aligns the image inside the right padding.
        val left = (width - pad).toInt() - imageWidth
        // A null source rect scales the whole bitmap into the target rect.
        canvas.drawBitmap(drawable.bitmap, null, Rect(left, pad.toInt(), left + imageWidth, pad.toInt() + imageHeight), null)
    }

    private companion object {
        /**
         * This order sets the order of the value lines, and the keys are looked up in the
         * measurements map.
         */
        val PARTS = listOf(
            "chest" to R.string.home_body_measure_chest,
            "waist" to R.string.home_body_measure_waist,
            "hip" to R.string.home_body_measure_hip,
        )
    }
}
