/*
 * The period record screen opened from the home card: a Sunday-first month grid from
 * PeriodDates.grid painted by PeriodCalendar (recorded and predicted days), month paging, a
 * selected day whose action PeriodCalendar.actionFor decides (mark a start, mark an end, cancel
 * the cycle), and the period length through PeriodSetupPopup, shown by itself on the first visit.
 * Every change goes through PeriodRepository.mutateCycle with the snapshot's revision; a conflict
 * reloads the month. Only accounts that canUsePeriodRecords() may open it.
 */
package com.thin.app.period

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.common.getDp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.water.waterButton
import com.thin.app.water.waterLabel
import com.thin.app.water.waterSurface
import java.util.UUID
import kotlinx.coroutines.launch

class PeriodRecordActivity : AppCompatActivity() {
    private val repository by lazy { PeriodRepository() }
    private val calendar = PeriodCalendar()
    private lateinit var owner: UserSession
    private lateinit var month: String
    private lateinit var selected: String
    private var busy = false
    private var setupChecked = false

    private val monthTitle by lazy { waterLabel(this, "", 16f).apply { typeface = Typeface.DEFAULT_BOLD } }
    private val prevButton by lazy { ImageView(this).apply { setImageResource(R.drawable.ic_period_prev) } }
    private val nextButton by lazy { ImageView(this) }
    private val grid by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }
    private val selectedText by lazy { waterLabel(this, "", 13f) }
    private val actionButton by lazy { waterButton("") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = SessionManager.get().currentSession()
        if (!session.canUsePeriodRecords()) {
            finish()
            return
        }
        owner = session!!
        val today = PeriodDates.today()
        // A missing, malformed or future date opens today.
        selected = intent.getStringExtra(EXTRA_DATE)?.takeIf { PeriodDates.isValid(it) && it <= today } ?: today
        month = selected.take(7)
        setContentView(page())
        load()
    }

    private fun page(): LinearLayout = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xFFF9F8F7.toInt())
        setPadding(getDp(16), getDp(40), getDp(16), getDp(16))
        addView(waterLabel(context, getString(R.string.period_record_title), 18f).apply { typeface = Typeface.DEFAULT_BOLD })
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        header.addView(prevButton, LinearLayout.LayoutParams(getDp(36), getDp(36)))
        header.addView(monthTitle, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(nextButton, LinearLayout.LayoutParams(getDp(36), getDp(36)))
        addView(header, LinearLayout.LayoutParams(-1, -2).apply { topMargin = getDp(12) })
        val weekdays = LinearLayout(context)
        resources.getStringArray(R.array.period_weekdays).forEach {
            weekdays.addView(waterLabel(context, it, 11f), LinearLayout.LayoutParams(0, -2, 1f))
        }
        addView(weekdays)
        addView(grid)
        val legend = LinearLayout(context).apply { gravity = Gravity.CENTER }
        legend.addView(legendItem(MARKED, getString(R.string.period_legend_marked)))
        legend.addView(legendItem(PREDICTED, getString(R.string.period_legend_predicted)))
        addView(legend, LinearLayout.LayoutParams(-1, -2).apply { topMargin = getDp(8) })
        addView(selectedText, LinearLayout.LayoutParams(-1, -2).apply { topMargin = getDp(16) })
        addView(actionButton, LinearLayout.LayoutParams(-1, getDp(48)).apply { topMargin = getDp(8) })
        val setup = waterButton(getString(R.string.period_setup_title), false)
        addView(setup, LinearLayout.LayoutParams(-1, getDp(48)).apply { topMargin = getDp(8) })
        prevButton.setDebouncedClickListener { changeMonth(-1) }
        nextButton.setDebouncedClickListener { changeMonth(1) }
        actionButton.setDebouncedClickListener { mutate(calendar.actionFor(selected)) }
        setup.setDebouncedClickListener { showSetup() }
    }

    private fun legendItem(color: Int, label: String): LinearLayout = LinearLayout(this).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(FrameLayout(context).apply { background = waterSurface(color, 4) }, LinearLayout.LayoutParams(getDp(10), getDp(10)))
        addView(waterLabel(context, label, 11f), LinearLayout.LayoutParams(-2, -2).apply { marginStart = getDp(4); marginEnd = getDp(12) })
    }

    private fun load() {
        val requested = month
        lifecycleScope.launch {
            val result = repository.snapshot(owner, requested, selected)
            if (requested != month) return@launch
            when (result) {
                is NetworkResult.Success -> {
                    calendar.accept(result.data)
                    render()
                    if (!setupChecked) {
                        setupChecked = true
                        if (!PeriodSetupStore(this@PeriodRecordActivity).seen(owner)) showSetup()
                    }
                }
                is NetworkResult.Failure -> toast(result.message)
            }
        }
    }

    private fun changeMonth(offset: Int) {
        val next = PeriodDates.month(month, offset)
        if (busy || next > PeriodDates.today().take(7)) return
        month = next
        load()
    }

    private fun render() {
        val today = PeriodDates.today()
        monthTitle.text = month
        val canGoNext = month < today.take(7)
        nextButton.setImageResource(if (canGoNext) R.drawable.ic_period_next else R.drawable.ic_period_next_disabled)
        grid.removeAllViews()
        PeriodDates.grid(month).chunked(7).forEach { week ->
            val row = LinearLayout(this)
            week.forEach { date -> row.addView(cell(date, today), LinearLayout.LayoutParams(0, getDp(40), 1f)) }
            grid.addView(row)
        }
        selectedText.text = selected
        actionButton.text = getString(
            when (calendar.actionFor(selected).action) {
                PeriodCycleAction.START -> R.string.period_action_start
                PeriodCycleAction.END -> R.string.period_action_end
                else -> R.string.period_action_cancel
            },
        )
        // Future days can be neither marked nor chosen.
        actionButton.isEnabled = selected <= today
    }

    private fun cell(date: String, today: String): TextView = waterLabel(this, date.takeLast(2).toInt().toString(), 13f).apply {
        val status = calendar.status(date)
        val fill = when (status) {
            "marked" -> MARKED
            "predicted" -> PREDICTED
            else -> Color.TRANSPARENT
        }
        background = waterSurface(fill, 20, if (date == selected) 0xFF333333.toInt() else null)
        if (status == "marked") setTextColor(Color.WHITE)
        // Days of the neighbouring months are dimmed; future days cannot be picked.
        alpha = if (date.startsWith(month)) 1f else 0.35f
        if (date <= today) {
            setDebouncedClickListener {
                selected = date
                render()
            }
        }
    }

    private fun mutate(mutation: PeriodCycleMutation, done: (Boolean) -> Unit = {}) {
        if (busy) return done(false)
        busy = true
        lifecycleScope.launch {
            val (result, conflict) = repository.mutateCycle(
                owner,
                calendar.revision ?: 0L,
                UUID.randomUUID().toString(),
                month,
                mutation,
            )
            busy = false
            when (result) {
                is NetworkResult.Success -> {
                    calendar.accept(result.data)
                    render()
                }
                is NetworkResult.Failure -> {
                    toast(result.message)
                    // Another device changed the cycles: show what the server holds now.
                    if (conflict) load()
                }
            }
            done(result is NetworkResult.Success)
        }
    }

    private fun showSetup() {
        val store = PeriodSetupStore(this)
        ShowPopUtils.showBottom(
            this,
            PeriodSetupPopup(
                this,
                calendar.duration,
                onClose = { store.markSeen(owner) },
                onSave = { days, done ->
                    mutate(PeriodCycleMutation(PeriodCycleAction.SET_DEFAULT_DURATION, durationDays = days)) { saved ->
                        if (saved) store.markSeen(owner)
                        done(saved)
                    }
                },
            ),
        )
    }

    companion object {
        private const val EXTRA_DATE = "extra_date"
        private const val MARKED = 0xFF82955A.toInt()
        private const val PREDICTED = 0xFFE4ECD7.toInt()

        fun intent(context: Context, date: String): Intent =
            Intent(context, PeriodRecordActivity::class.java).putExtra(EXTRA_DATE, date)
    }
}
