/*
 * Draws a recipe day's macro split as a ring of three segments (carbs, protein, fat) sized by
 * their calorie percentages, with the day's total kcal in the middle.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R

class RecipeNutritionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f * density }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_primary); textAlign = Paint.Align.CENTER; textSize = 20f * resources.displayMetrics.scaledDensity; typeface = Typeface.DEFAULT_BOLD }
    private val unitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.home_text_secondary); textAlign = Paint.Align.CENTER; textSize = 11f * resources.displayMetrics.scaledDensity }
    private val colors = intArrayOf(
        ContextCompat.getColor(context, R.color.home_macro_carbs),
        ContextCompat.getColor(context, R.color.home_macro_protein),
        ContextCompat.getColor(context, R.color.home_macro_fat),
    )
    private val oval = RectF()
    private var nutrition: RecipeNutritionData? = null

    fun setNutrition(data: RecipeNutritionData) {
        nutrition = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = ringPaint.strokeWidth / 2f
        val size = minOf(width, height).toFloat()
        val left = (width - size) / 2f
        val top = (height - size) / 2f
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset)
        ringPaint.color = ContextCompat.getColor(context, R.color.home_ring_track)
        canvas.drawArc(oval, 0f, 360f, false, ringPaint)
        val data = nutrition ?: return
        val shares = listOf(data.carbohydratePercent, data.proteinPercent, data.fatPercent).map { it.coerceAtLeast(0) }
        // The shares are drawn against their own sum, so percentages truncated below 100 still
        // close the ring.
        val total = shares.sum()
        if (total > 0) {
            var start = -90f
            shares.forEachIndexed { index, share ->
                val sweep = share * 360f / total
                ringPaint.color = colors[index]
                canvas.drawArc(oval, start, sweep, false, ringPaint)
                start += sweep
            }
        }
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawText(data.totalCalories.toString(), cx, cy + 2f * density, valuePaint)
        canvas.drawText(context.getString(R.string.home_kcal), cx, cy + 18f * density, unitPaint)
    }
}
