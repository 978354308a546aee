/*
 * Shows a calorie figure as a large number followed by a small unit on one baseline, centred in
 * the view. The number's typeface can be replaced (the callers use the rounded display font).
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.thin.app.R

class GuideCalorieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.brand_primary)
        // Multiplying by scaledDensity makes the 44 follow the user's font-size setting as well as
        // screen density; the unit paint below does the same.
        textSize = 44f * resources.displayMetrics.scaledDensity
        typeface = Typeface.DEFAULT_BOLD
    }
    private val unitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = 15f * resources.displayMetrics.scaledDensity
    }
    private val unit = context.getString(R.string.guide_result_calorie_unit)
    /**
     * Shows the resource's placeholder until setCalorie is first called; contentDescription is
     * only set by setCalorie, so until then the view has none.
     */
    private var number = context.getString(R.string.guide_result_calorie_value)

    fun setNumberTypeface(typeface: Typeface?) {
        // A null typeface restores the bold default instead of leaving the paint without a bold
        // face.
        numberPaint.typeface = typeface ?: Typeface.DEFAULT_BOLD
        invalidate()
    }

    fun setCalorie(kcal: Int) {
        number = kcal.toString()
        contentDescription = "$number $unit"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val gap = 4f * resources.displayMetrics.density
        val numberWidth = numberPaint.measureText(number)
        val totalWidth = numberWidth + gap + unitPaint.measureText(unit)
        // Centres the number, gap and unit as one run; e.g. a 300 px view with a 200 px run starts
        // drawing at x = 50.
        val startX = (width - totalWidth) / 2f
        // ascent is negative and descent positive, so their half-sum is the offset from the
        // baseline to the middle of the number's glyph box; e.g. ascent -40 and descent 10 give
        // -15, putting the baseline at height/2 + 15 so the number sits vertically centred.
        val baseline = height / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f
        canvas.drawText(number, startX, baseline, numberPaint)
        // The unit reuses the number's baseline, so the smaller text lines up with the bottom of
        // the digits rather than being centred itself.
        canvas.drawText(unit, startX + numberWidth + gap, baseline, unitPaint)
    }
}
