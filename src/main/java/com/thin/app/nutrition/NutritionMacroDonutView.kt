/*
 * Draws a donut of carbohydrate, fat and protein shares with the calorie total in its centre.
 * setData picks and clamps the values and then requests a redraw. onDraw scales each nonzero share
 * by the sum of all shares into one colored arc that starts at 12 o'clock. When the sum is zero it
 * draws a plain track ring instead.
 */
package com.thin.app.nutrition

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R
import java.text.NumberFormat
import java.util.Locale

class NutritionMacroDonutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Flat (BUTT) caps keep each segment end exactly where it is drawn, so the gaps between
     * segments stay visible.
     */
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
    }

    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.home_text_primary)
        textSize = 19f * density
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    private val unitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.home_text_secondary)
        textSize = 9.5f * density
        textAlign = Paint.Align.CENTER
    }

    /**
     * Indexed in the same order as MACRO_TYPES: carbohydrates, fat, protein.
     */
    private val colors = intArrayOf(
        ContextCompat.getColor(context, R.color.brand_primary),
        ContextCompat.getColor(context, R.color.calorie_meal_snack),
        ContextCompat.getColor(context, R.color.calorie_meal_lunch)
    )

    private var percentages: List<Int> = listOf(0, 0, 0)
    private var calories: Int = 0
    private val rect = RectF()

    fun setData(macros: List<NutritionMacroItem>, calories: Int) {
        // Makes one entry per MACRO_TYPES entry, in that order. A missing type or a negative share
        // becomes 0, and with duplicate types the first match wins.
        percentages = MACRO_TYPES.map { type ->
            macros.firstOrNull { it.type == type }?.sharePercent?.coerceAtLeast(0) ?: 0
        }
        this.calories = calories.coerceAtLeast(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val strokeWidth = 12f * density
        val pad = strokeWidth / 2f + density
        rect.set(pad, pad, width - pad, height - pad)
        arcPaint.strokeWidth = strokeWidth

        val total = percentages.sum()
        if (total <= 0) {
            arcPaint.color = ContextCompat.getColor(context, R.color.home_ring_track)
            canvas.drawArc(rect, 0f, 360f, false, arcPaint)
        } else {
            // Segments start at 12 o'clock, each shortened a little to leave a gap.
            val gap = 2f
            var startAngle = -90f
            percentages.forEachIndexed { index, percent ->
                if (percent <= 0) {
                    return@forEachIndexed
                }
                // Example: shares 50, 30 and 20 sweep 180, 108 and 72 degrees and are drawn as
                // 178, 106 and 70, while startAngle advances by the full sweep.
                val sweep = percent.toFloat() / total * 360f
                arcPaint.color = colors[index]
                // The 0.5 degree floor keeps a tiny share visible when its sweep is shorter than
                // the gap.
                canvas.drawArc(rect, startAngle, (sweep - gap).coerceAtLeast(0.5f), false, arcPaint)
                startAngle += sweep
            }
        }

        val centerX = width / 2f
        val centerY = height / 2f
        canvas.drawText(NumberFormat.getIntegerInstance(Locale.CHINA).format(calories), centerX, centerY + 1f * density, valuePaint)
        canvas.drawText("Kcal", centerX, centerY + 15f * density, unitPaint)
    }

    /**
     * This getter has no backing field, so the paint initializers above can already use it.
     */
    private val density: Float
        get() = resources.displayMetrics.density

    private companion object {
        val MACRO_TYPES = listOf("carbohydrates", "fat", "protein")
    }
}
