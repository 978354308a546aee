/*
 * Shows a seven-day strip of colored bars under a title, with the first and last dates printed
 * below it. The constructor builds the whole view tree once. Later, showOverview takes a start
 * date and a list of day records, looks up each of the seven dates by its exact date string, and
 * recolors the matching cell. A date with no record gets the neutral gray.
 */
package com.thin.app.period

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.water.waterLabel
import com.thin.app.water.waterSurface

class HomePeriodCardView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    private val bars = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
    }
    private val from = waterLabel(context, "", 9f).apply { gravity = Gravity.START }
    private val to = waterLabel(context, "", 9f).apply { gravity = Gravity.END }
    /**
     * One cell per day, with index 0 being the start date. Each cell has equal weight and is 42dp
     * tall in the bars row.
     */
    private val fills = List(7) { FrameLayoutCell(context).also {
        bars.addView(it, LayoutParams(0, getDp(42), 1f))
    } }

    init {
        orientation = VERTICAL
        setBackgroundResource(R.drawable.bg_home_card)
        setPaddingRelative(getDp(16), getDp(16), getDp(16), getDp(16))
        addView(waterLabel(context, context.getString(R.string.period_home_title), 13f).apply {
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.START
            includeFontPadding = false
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // This zero-height spacer has weight 1, so when the card is taller than its content it
        // pushes the bars and labels to the bottom.
        addView(View(context), LayoutParams(1, 0, 1f))
        addView(bars, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val labels = LinearLayout(context).apply {
            addView(from, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(to, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(labels, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = getDp(6)
        })
    }

    /**
     * date must be a yyyy-MM-dd string that PeriodDates can parse, or PeriodDates.day throws. If
     * days holds the same date twice, associateBy keeps the last one.
     */
    internal fun showOverview(date: String, days: List<PeriodDay>) {
        val byDate = days.associateBy { it.date }
        fills.indices.forEach { index ->
            fills[index].bind(byDate[PeriodDates.day(date, index)]?.status)
        }
        from.text = PeriodDates.short(date)
        // For a start of 2024-03-01 the labels read 3/1 and 3/7.
        to.text = PeriodDates.short(PeriodDates.day(date, 6))
    }

    private class FrameLayoutCell(context: Context) : FrameLayout(context) {
        private val bar = View(context).also {
            addView(it, LayoutParams(getDp(10), LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }

        /**
         * Only "marked" and "predicted" get their own colors. Null or any other status falls back
         * to the neutral color.
         */
        fun bind(status: String?) {
            val color = when (status) {
                "marked" -> 0xFF82955A.toInt()
                "predicted" -> 0xFFE4ECD7.toInt()
                else -> 0xFFEDEDED.toInt()
            }
            bar.background = waterSurface(color, 8)
        }
    }
}
