/*
 * Keeps PeriodDurationWheel's selection in step with scrolling: whenever the row nearest the
 * centre changes, it stores that row's adapter position as the selection and restyles every
 * visible row.
 */
package com.thin.app.period

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

internal class WheelScrollListener(
    private val snapHelper: LinearSnapHelper,
    private val layoutManager: LinearLayoutManager,
    private val recyclerView: RecyclerView,
    private val wheel: PeriodDurationWheel
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val centre = snapHelper.findSnapView(layoutManager) ?: return
        val index = this.recyclerView.getChildAdapterPosition(centre)
        // Restyling only when the centred position changes avoids redoing every row on each scroll
        // step; rows without an adapter position are ignored.
        if (index == RecyclerView.NO_POSITION || index == wheel.selectedIndex) return
        wheel.selectedIndex = index
        for (i in 0 until this.recyclerView.childCount) {
            // Every row the wheel's adapter creates is a TextView, so this cast holds.
            val row = this.recyclerView.getChildAt(i) as TextView
            val position = this.recyclerView.getChildAdapterPosition(row)
            if (position != RecyclerView.NO_POSITION) wheel.style(row, position)
        }
    }
}
