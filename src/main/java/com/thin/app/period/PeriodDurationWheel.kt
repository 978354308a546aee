/*
 * Builds a vertical, snapping number wheel for choosing how many days a period lasts. A
 * RecyclerView lists every value of PERIOD_DURATION_RANGE over a fixed highlight, and
 * LinearSnapHelper pulls the nearest row to the centre. WheelScrollListener then writes the
 * centred row back into selectedIndex and restyles the visible rows through style. Callers read
 * the choice from value, and the centring arithmetic assumes the view is wheelHeight tall.
 */
package com.thin.app.period

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.water.waterLabel
import com.thin.app.water.waterSurface
import kotlin.math.abs

/** Snapping wheel for picking the period duration in days. */
internal class PeriodDurationWheel(context: Context, initialDays: Int) : FrameLayout(context) {
    private val days = PERIOD_DURATION_RANGE
    private val rowHeight = 32.dp
    /**
     * Five rows tall: the centred row plus two visible neighbours on each side.
     */
    val wheelHeight = rowHeight * 5
    /**
     * Zero-based index into days, not a day count; initialDays is clamped into the range first, so
     * if the range starts at 3, initialDays 5 gives index 2. WheelScrollListener rewrites it as
     * the wheel scrolls.
     */
    internal var selectedIndex = initialDays.coerceIn(days) - days.first

    init {
        // Highlight behind the centred row.
        val selection = View(context).apply {
            background = waterSurface(0xFFE4ECD7.toInt(), 23)
            // Decorative only, so accessibility services skip it and read the row labels instead.
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // Added before the list so it draws underneath the rows, centred vertically across the
        // wheel.
        addView(selection, LayoutParams(LayoutParams.MATCH_PARENT, 41.dp, Gravity.CENTER))
        val snapHelper = LinearSnapHelper()
        val rows = RecyclerView(context)
        val manager = LinearLayoutManager(context)
        rows.layoutManager = manager
        // Two rows of padding at each end let the first and last values scroll into the centre
        // slot; with clipToPadding off, rows inside that padding stay visible.
        rows.setPadding(0, rowHeight * 2, 0, rowHeight * 2)
        rows.clipToPadding = false
        rows.isVerticalScrollBarEnabled = false
        rows.adapter = object : RecyclerView.Adapter<DayRow>() {
            override fun getItemCount() = days.count()
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayRow {
                val label = parent.context.waterLabel("").apply {
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, rowHeight)
                }
                return DayRow(label)
            }
            override fun onBindViewHolder(holder: DayRow, position: Int) {
                // Rows bound later, such as after recycling, are styled against the current
                // selection here.
                style(holder.label, position)
                holder.label.setOnClickListener {
                    // Scrolls by the distance between the tapped row's centre and the list's
                    // centre, so the tapped value becomes the centred one; the selection then
                    // updates through the scroll listener.
                    rows.smoothScrollBy(0, it.top + it.height / 2 - rows.height / 2)
                }
            }
        }
        snapHelper.attachToRecyclerView(rows)
        rows.addOnScrollListener(WheelScrollListener(snapHelper, manager, rows, this))
        // Offset 0 puts the initial row directly below the top padding, which is the middle slot
        // of a five-row wheel.
        manager.scrollToPositionWithOffset(selectedIndex, 0)
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Styles a row by its distance from selectedIndex: the centred row is largest and darkest, its
     * neighbours medium, the rest small and faint; for example, with selectedIndex 4, position 5
     * gets 17sp and position 7 gets 12sp.
     */
    internal fun style(label: TextView, position: Int) {
        val distance = abs(position - selectedIndex)
        label.isSelected = distance == 0
        label.textSize = when (distance) { 0 -> 23f; 1 -> 17f; else -> 12f }
        label.setTextColor(when (distance) { 0 -> 0xFF161813.toInt(); 1 -> 0xFF656761.toInt(); else -> 0xFF94958E.toInt() })
        label.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        val day = days.first + position
        val text = context.getString(R.string.period_setup_days, day)
        label.text = SpannableString(text).apply {
            // Shrinks only the final character of the formatted string to 58% size.
            setSpan(RelativeSizeSpan(0.58f), text.lastIndex, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Selected duration in days; index 2 in a range starting at 3 reads as 5.
     */
    val value get() = days.first + selectedIndex
    private class DayRow(val label: TextView) : RecyclerView.ViewHolder(label)
}
