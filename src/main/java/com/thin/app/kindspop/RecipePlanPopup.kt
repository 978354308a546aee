/*
 * Bottom sheet where the user picks whether a recipe plan starts today or tomorrow, previews that
 * start date and the plan curve, and returns the chosen start as epoch milliseconds. The
 * startsTomorrow flag is the only state. Each tab click sets it and re-renders the view. Confirm
 * reads the flag through selectedStart at tap time.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.home.RecipePlanCurveView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RecipePlanPopup(
    context: Context,
    private val recipeTitle: String,
    private val durationDays: Int,
    private val onConfirm: (Long) -> Unit
) : FoodResultBottomPopup(context) {
    /**
     * Month and day without leading zeros, so 5 March shows as "3/5", using the device's default
     * locale.
     */
    private val dateFormat = SimpleDateFormat("M/d", Locale.getDefault())
    /**
     * False means the plan starts today, which is the selection onCreate renders before any tab is
     * tapped.
     */
    private var startsTomorrow = false

    override fun getImplLayoutId(): Int = R.layout.popup_recipe_plan

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.recipeName).text = recipeTitle
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.todayTab).setDebouncedClickListener {
            startsTomorrow = false
            renderStartSelection()
        }
        findViewById<View>(R.id.tomorrowTab).setDebouncedClickListener {
            startsTomorrow = true
            renderStartSelection()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // Computed before dismissWith, so the callback gets midnight of the day selected when
            // confirm was tapped.
            val startDate = selectedStart().timeInMillis
            dismissWith { onConfirm(startDate) }
        }
        // Initial render so the tabs, date text and curve show the today default straight away.
        renderStartSelection()
    }

    private fun renderStartSelection() {
        val todayTab = findViewById<TextView>(R.id.todayTab)
        val tomorrowTab = findViewById<TextView>(R.id.tomorrowTab)
        renderTab(todayTab, !startsTomorrow)
        renderTab(tomorrowTab, startsTomorrow)

        val startDate = selectedStart()
        findViewById<TextView>(R.id.startDateText).text = dateFormat.format(startDate.time)
        // The curve receives the start instant in milliseconds plus the plan length in days.
        findViewById<RecipePlanCurveView>(R.id.planCurve).setRange(startDate.timeInMillis, durationDays)
    }

    private fun renderTab(view: TextView, selected: Boolean) {
        // The selected tab gets the highlighted segment drawable, while the unselected one has no
        // background at all.
        view.background = if (selected) {
            ContextCompat.getDrawable(context, R.drawable.bg_recipe_plan_segment_selected)
        } else {
            null
        }
        // White text on the selected tab, dark grey on the other.
        view.setTextColor(Color.parseColor(if (selected) "#FFFFFF" else "#262626"))
    }

    // Start of today, or of tomorrow when that tab is selected
    private fun selectedStart(): Calendar {
        // Uses the default time zone, zeroing hour, minute, second and millisecond to reach local
        // midnight before any day is added.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // DAY_OF_YEAR rolls over month and year, so 31 December becomes 1 January of the next
            // year, still at midnight.
            if (startsTomorrow) add(Calendar.DAY_OF_YEAR, 1)
        }
    }
}
