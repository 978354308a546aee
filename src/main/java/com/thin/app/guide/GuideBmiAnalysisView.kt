/*
 * Shows a BMI value with its category (PlanRules.bmiCategory) above a four-band scale from 15 to
 * 35, with a marker at the value. setBmi refreshes the texts and moves the marker.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.thin.app.R
import com.thin.app.plan.BmiCategory
import com.thin.app.plan.PlanRules
import java.util.Locale

/**
 * Vertical stack of the value text, the category text and a 24dp-high scale placed 8dp below them,
 * all centred horizontally.
 */
class GuideBmiAnalysisView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val valueText = TextView(context).apply {
        textSize = 18f
        setTextColor(Color.parseColor("#111111"))
        gravity = Gravity.CENTER
    }
    private val categoryText = TextView(context).apply {
        textSize = 13f
        gravity = Gravity.CENTER
    }
    private val scale = BmiScaleView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(valueText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(categoryText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val scaleHeight = (24 * resources.displayMetrics.density).toInt()
        addView(scale, LayoutParams(LayoutParams.MATCH_PARENT, scaleHeight).apply {
            topMargin = (8 * resources.displayMetrics.density).toInt()
        })
    }

    fun setBmi(bmi: Float) {
        val category = PlanRules.bmiCategory(bmi)
        // Locale.US keeps a dot as the decimal mark, and the value is shown with one decimal; for
        // example, 22.86 gives 22.9.
        valueText.text = context.getString(R.string.guide_bmi_value, String.format(Locale.US, "%.1f", bmi))
        categoryText.text = context.getString(
            when (category) {
                BmiCategory.THIN -> R.string.guide_bmi_thin
                BmiCategory.NORMAL -> R.string.guide_bmi_normal
                BmiCategory.OVERWEIGHT -> R.string.guide_bmi_overweight
                BmiCategory.OBESE -> R.string.guide_bmi_obese
            }
        )
        // The colour is picked by category ordinal, which relies on BmiCategory declaring its
        // entries in the same order as BAND_COLORS.
        categoryText.setTextColor(BAND_COLORS[category.ordinal])
        scale.bmi = bmi
        // bmi is a plain field, so the scale needs this invalidate to redraw.
        scale.invalidate()
    }

    private class BmiScaleView(context: Context) : View(context) {
        var bmi = 0f
        private val bandPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#111111") }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The bar fills 45% to 80% of the height. The marker circle above it is centred at 20%
            // with a 15% radius, so it spans 5% to 35%.
            val barTop = height * 0.45f
            val barBottom = height * 0.8f
            for (i in BAND_COLORS.indices) {
                bandPaint.color = BAND_COLORS[i]
                canvas.drawRect(xOf(BAND_EDGES[i]), barTop, xOf(BAND_EDGES[i + 1]), barBottom, bandPaint)
            }
            // Values outside 15..35 are pinned to the nearest end; for example, 40 sits at the
            // right edge.
            val x = xOf(bmi.coerceIn(BAND_EDGES.first(), BAND_EDGES.last()))
            canvas.drawCircle(x, height * 0.2f, height * 0.15f, markerPaint)
        }

        /**
         * Linear map of 15..35 onto the width; for example, 25 on a 200 px view gives 100.
         */
        private fun xOf(value: Float): Float =
            width * (value - BAND_EDGES.first()) / (BAND_EDGES.last() - BAND_EDGES.first())
    }

    private companion object {
        /**
         * Five ascending edges bound the four bands: band i runs from edge i to edge i + 1. The
         * inner edges come from PlanRules' category limits.
         */
        val BAND_EDGES = floatArrayOf(15f, PlanRules.BMI_THIN_MAX, PlanRules.BMI_NORMAL_MAX, PlanRules.BMI_OVERWEIGHT_MAX, 35f)
        val BAND_COLORS = intArrayOf(
            Color.parseColor("#5AA9E6"),
            Color.parseColor("#2EC27E"),
            Color.parseColor("#F2A541"),
            Color.parseColor("#E5534B"),
        )
    }
}
