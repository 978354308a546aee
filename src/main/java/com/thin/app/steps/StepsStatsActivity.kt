/*
 * Shows step statistics for one day, week, month or year, and lets the user change the period,
 * pick a date or edit a single day's numbers. Clicks and pickers only call methods on the view
 * model, which publishes a StepsStatsUiState through uiState. render redraws the whole screen from
 * each state it collects, so no view keeps state of its own between emissions. initData starts the
 * view model with the optional date from the launching intent, and onResume reloads once a date is
 * set. Dates pass between this screen and the view model as zero-padded year-month-day strings.
 */
package com.thin.app.steps

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityStepsStatsBinding
import com.thin.app.kindspop.ShowPopUtils
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

import kotlin.Pair

class StepsStatsActivity : BaseMVVMActivity<ActivityStepsStatsBinding, StepsStatsViewModel>() {
    /**
     * Whole numbers with grouping separators, so 12345 shows as "12,345".
     */
    private val integerFormat = NumberFormat.getIntegerInstance(Locale.CHINA)

    override fun needTitleBar() = false

    override fun inflateBinding(inflater: LayoutInflater) = ActivityStepsStatsBinding.inflate(inflater)

    override fun getStatusBarConfig() = BaseActivity.StatusBarConfig(darkIcons = true, applyTopPadding = true)

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.calendarButton.setDebouncedClickListener { showCalendarPicker() }
        binding.tabDay.setDebouncedClickListener { viewModel.selectTab(StepsStatsTab.DAY) }
        binding.tabWeek.setDebouncedClickListener { viewModel.selectTab(StepsStatsTab.WEEK) }
        binding.tabMonth.setDebouncedClickListener { viewModel.selectTab(StepsStatsTab.MONTH) }
        binding.tabYear.setDebouncedClickListener { viewModel.selectTab(StepsStatsTab.YEAR) }
        binding.prevDateButton.setDebouncedClickListener { viewModel.previousPeriod() }
        binding.nextDateButton.setDebouncedClickListener { viewModel.nextPeriod() }
        binding.editDayButton.setDebouncedClickListener {
            // Reads the latest state at click time rather than the last rendered one.
            val state = viewModel.uiState.value
            // Editing opens only on the day tab, once the loaded data belongs to the selected date
            // and no load is running, so the dialog never shows another day's numbers.
            if (state.tab == StepsStatsTab.DAY &&
                state.loadedDate == state.selectedDate &&
                !state.loading
            ) {
                StepsDayEditDialog(
                    host = this,
                    state = state,
                    estimate = viewModel.estimate(),
                ) { steps, distanceKm ->
                    viewModel.saveDay(state.selectedDate, steps, distanceKm)
                }.show()
            }
        }
    }

    override fun initObserves() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // render runs for each emitted state, but only while the screen is at least
                // started; collection stops in the background and resumes on return.
                viewModel.uiState.collect(::render)
            }
        }
    }

    override fun initData() {
        viewModel.start(intent.getStringExtra(EXTRA_DATE))
    }

    override fun onResume() {
        super.onResume()
        // Skipped while no date is selected yet, so a resume never asks for a reload without a
        // date.
        if (viewModel.uiState.value.selectedDate.isNotBlank()) viewModel.refresh()
    }

    fun render(state: StepsStatsUiState) {
        binding.dateText.text = state.dateLabel
        // At the newest period the next button is dimmed and disabled, not hidden.
        binding.nextDateButton.alpha = if (state.canGoNext) 1f else 0.3f
        binding.nextDateButton.isEnabled = state.canGoNext
        styleTab(binding.tabDay, state.tab == StepsStatsTab.DAY)
        styleTab(binding.tabWeek, state.tab == StepsStatsTab.WEEK)
        styleTab(binding.tabMonth, state.tab == StepsStatsTab.MONTH)
        styleTab(binding.tabYear, state.tab == StepsStatsTab.YEAR)

        val isDay = state.tab == StepsStatsTab.DAY
        val isYear = state.tab == StepsStatsTab.YEAR
        // Share of achieved days or months, by integer division: 3 of 7 gives 42.
        val achievedPercent = if (state.achievedTotal > 0) {
            state.achieved * 100 / state.achievedTotal
        } else {
            0
        }
        // Percent of the daily target reached: 7500 of 10000 steps gives 75. The text can pass
        // 100, while the ring below is clamped to 0–100.
        val goalCompletion = (state.totalSteps * 100.0 / state.targetSteps).toLong()
        binding.editDayButton.isVisible = isDay
        binding.editDayButton.isEnabled = !state.loading && state.loadedDate == state.selectedDate

        binding.totalValue.text = integerFormat.format(state.totalSteps)
        binding.averageLabel.setText(
            if (isDay) R.string.steps_stats_daily_target else R.string.steps_stats_average,
        )
        // On the day tab this slot shows the target instead of an average.
        binding.averageValue.text = integerFormat.format(if (isDay) state.targetSteps else state.averageSteps)
        binding.achievedValue.text = if (isDay) {
            integerFormat.format(goalCompletion)
        } else {
            state.achieved.toString()
        }
        // The 28dp minimum height applies only on the day tab and is reset to 0 on the others.
        binding.averageLabel.minHeight = if (isDay) 28.dp else 0
        binding.achievedLabel.minHeight = if (isDay) 28.dp else 0
        binding.achievedLabel.setText(
            when {
                isDay -> R.string.steps_stats_completion
                isYear -> R.string.steps_stats_achieved_months
                else -> R.string.steps_stats_achieved_days
            },
        )
        binding.achievedUnit.setText(
            when {
                isDay -> R.string.steps_stats_percent_unit
                isYear -> R.string.steps_stats_month_unit
                else -> R.string.steps_stats_day_unit
            },
        )
        binding.summaryProgress.setData(
            if (isDay) {
                goalCompletion.coerceIn(0L, 100L).toInt()
            } else {
                achievedPercent
            },
            ContextCompat.getColor(this, R.color.brand_primary),
        )

        binding.trendTitle.setText(if (isDay) R.string.steps_stats_weekly_goal else R.string.steps_stats_trend)
        binding.trendUnit.isVisible = !isDay
        binding.trendTarget.isVisible = !isDay
        // Week shows a plain target, month and year an average target; on the day tab the label is
        // hidden.
        binding.trendTarget.text = getString(
            if (state.tab == StepsStatsTab.WEEK) {
                R.string.steps_stats_target
            } else {
                R.string.steps_stats_average_target
            },
            integerFormat.format(state.targetSteps),
        )
        binding.trendChart.setData(state.points, state.tab, state.targetSteps, state.selectedDate)

        // The metrics card appears only on the day and week tabs.
        binding.metricsCard.isVisible = isDay || state.tab == StepsStatsTab.WEEK
        binding.distanceLabel.setText(if (isDay) R.string.steps_edit_distance else R.string.steps_stats_distance)
        binding.caloriesLabel.setText(if (isDay) R.string.steps_edit_calories else R.string.steps_stats_calories)
        binding.durationLabel.setText(if (isDay) R.string.steps_edit_duration else R.string.steps_stats_duration)
        // The metrics card sits above the trend card only on the day tab.
        val contentColumn = binding.metricsCard.parent as LinearLayout
        val trendIndex = contentColumn.indexOfChild(binding.trendCard)
        val metricsIndex = contentColumn.indexOfChild(binding.metricsCard)
        // Moves the card only when its place is wrong. If it sat below the trend card, removing it
        // leaves trendIndex unchanged and the insert puts it just above. If it sat above, removing
        // it shifts the trend card up one, so the insert at trendIndex puts it just below.
        if ((metricsIndex < trendIndex) != isDay) {
            contentColumn.removeView(binding.metricsCard)
            contentColumn.addView(binding.metricsCard, trendIndex)
        }
        // formatStepsDistance gives the display value and its unit as a pair.
        val (distanceValue, distanceUnit) = formatStepsDistance(state.distanceKm)
        binding.distanceValue.text = metricText(distanceValue, distanceUnit)
        binding.caloriesValue.text =
            metricText(state.calories?.let(integerFormat::format) ?: "—", "kcal")
        // Splits the total minutes: 135 gives 2 hours and 15 minutes.
        val hours = state.durationMinutes / 60
        val minutes = state.durationMinutes % 60
        binding.durationValue.text = durationText(hours, minutes)
    }

    private fun styleTab(view: TextView, selected: Boolean) {
        // Resource 0 clears the background of an unselected tab.
        view.setBackgroundResource(if (selected) R.drawable.bg_water_tab_selected else 0)
        view.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.brand_on_primary else R.color.home_text_primary,
            ),
        )
    }

    /**
     * Builds "value unit", with the unit in 10dp text and the secondary color; the value keeps the
     * view's own style. For "3.2" and "km" the spans cover positions 4 to 6.
     */
    private fun metricText(value: String, unit: String): CharSequence {
        val text = SpannableStringBuilder(value).append(" ")
        val unitStart = text.length
        text.append(unit)
        text.setSpan(AbsoluteSizeSpan(10, true), unitStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.home_text_secondary)),
            unitStart,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return text
    }

    /**
     * Builds hours and minutes with their Chinese hour and minute suffixes. Only the suffixes and
     * their spaces are shrunk to 10dp; the numbers keep the view's text size.
     */
    private fun durationText(hours: Int, minutes: Int): CharSequence {
        val text = hours.toString()
        val spannable = SpannableStringBuilder(text)
        val hourStart = spannable.length
        spannable.append(" 小时 ")
        spannable.setSpan(
            AbsoluteSizeSpan(10, true),
            hourStart,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        spannable.append(minutes.toString())
        val minuteStart = spannable.length
        spannable.append(" 分钟")
        spannable.setSpan(
            AbsoluteSizeSpan(10, true),
            minuteStart,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return spannable
    }

    private fun showCalendarPicker() {
        val state = viewModel.uiState.value
        // Falls back to today when the selected date cannot be parsed.
        val calendar = parseSelectedDate(state.selectedDate) ?: Calendar.getInstance()
        if (state.tab == StepsStatsTab.DAY) {
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    viewModel.selectDate(
                        "%04d-%02d-%02d".format(Locale.US, year, month + 1, day),
                    )
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
            ).also { dialog ->
                dialog.datePicker.maxDate = System.currentTimeMillis()
            }.show()
        } else {
            // Other tabs use a different picker. Its chosen calendar is turned into the same
            // year-month-day string, and the view model maps it onto the week, month or year.
            ShowPopUtils.showWeightTime(this, calendar) { selected ->
                viewModel.selectDate(
                    "%04d-%02d-%02d".format(
                        Locale.US,
                        selected.get(Calendar.YEAR),
                        selected.get(Calendar.MONTH) + 1,
                        selected.get(Calendar.DAY_OF_MONTH),
                    ),
                )
            }
        }
    }

    /**
     * Accepts exactly three dash-separated integers and returns null otherwise. Only year, month
     * and day are set, so the time of day stays at now. Calendar is lenient by default, so a value
     * such as day 32 rolls into the next month.
     */
    private fun parseSelectedDate(date: String): Calendar? {
        val parts = date.split('-')
        if (parts.size != 3) return null
        val year = parts[0].toIntOrNull() ?: return null
        val month = parts[1].toIntOrNull() ?: return null
        val day = parts[2].toIntOrNull() ?: return null
        return Calendar.getInstance().apply { set(year, month - 1, day) }
    }

    private fun applyWindowInsets() {
        // The margin from the layout is read once, so repeated inset passes add the bar height to
        // it rather than stacking on top of each other.
        val originalTop = (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin = originalTop + bars.top
            // Assigning the params back makes the view lay out again with the changed margin.
            binding.backButton.layoutParams = binding.backButton.layoutParams
            // The bottom padding keeps the last card above the navigation bar with 24dp to spare;
            // the other paddings stay as they are.
            binding.statsScroll.updatePadding(
                left = binding.statsScroll.paddingLeft,
                top = binding.statsScroll.paddingTop,
                right = binding.statsScroll.paddingRight,
                bottom = 24.dp + bars.bottom,
            )
            // Returns the insets unconsumed, so child views still receive them.
            insets
        }
        // Asks for a dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(binding.root)
    }

    companion object {
        private const val EXTRA_DATE = "extra_date"

        /**
         * Builds the launch intent. A null date is passed through, and the view model's start then
         * handles the missing date itself.
         */
        fun intent(context: Context, date: String?): Intent {
            return Intent(context, StepsStatsActivity::class.java)
                .putExtra(EXTRA_DATE, date)
        }
    }
}

// 把公里数格式化为展示用距离：不足 1 km 用整数米，否则保留 1 位小数。
// locale 默认跟随系统。
fun formatStepsDistance(kilometers: Double, locale: Locale = Locale.getDefault()): Pair<String, String> =
    if (kilometers < 1.0) NumberFormat.getIntegerInstance(locale).format(kilometers * 1000) to "m"
    else NumberFormat.getNumberInstance(locale).apply { minimumFractionDigits = 1; maximumFractionDigits = 1 }.format(kilometers) to "km"
