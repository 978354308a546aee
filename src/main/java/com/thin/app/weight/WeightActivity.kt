/*
 * Shows a weight tracker with two layouts: a day view with today's weight, the goal, the remaining
 * amount, the change and a tappable list of records, and a stats view for week, month and year
 * with average, goal, trend chart, max and min. While the screen is started it collects the view
 * model's uiState and feedback flows, renders the state and shows a feedback dialog. Weights
 * arrive in kilograms and are converted through currentUnit when shown. Tab, period, date, save
 * and delete actions are sent to the view model. A unit change is saved to WeightUnitStore, the
 * screen is re-rendered and the view model is told.
 */
package com.thin.app.weight

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityWeightBinding
import com.thin.app.databinding.ItemWeightRecordBinding
import com.thin.app.home.WeightChangedEvent
import com.thin.app.kindspop.ShowPopUtils
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

class WeightActivity : BaseMVVMActivity<ActivityWeightBinding, WeightViewModel>() {
    /**
     * Keys of the rows now in recordList. bindDayRecords compares against them to choose between
     * rebinding the existing rows and rebuilding them.
     */
    private var boundRecordKeys: List<String> = emptyList()
    /**
     * Display unit for all formatting in this screen. The kilogram default is replaced from
     * WeightUnitStore in initView and changed only by setWeightUnit.
     */
    private var currentUnit: WeightUnit = WeightUnit.KILOGRAM


    /**
     * Asks for light status and navigation bars, per the flag names.
     */
    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig {
        return BaseActivity.StatusBarConfig(lightStatusBar = true, lightNavigationBar = true)
    }

    override fun needTitleBar(): Boolean {
        return false
    }
    /**
     * repeatOnLifecycle cancels both collectors when the screen stops and restarts them when it
     * starts again. Rendering and dialogs therefore happen only while visible. Each flow gets its
     * own child launch because a single collect suspends and would block the second one.
     */
    override fun initObserves() {
        lifecycleScope.launch {
            repeatOnLifecycle(
                state = Lifecycle.State.STARTED
            ) {
                launch {
                    viewModel.uiState.collect { state ->
                        render(state)
                    }
                }
                launch {
                    viewModel.feedback.collect { feedback ->
                        showWeightFeedback(feedback)
                    }
                }
            }
        }
    }

    /**
     * Showing a dialog after state is saved would fail on commit, so such feedback is dropped.
     * Feedback is also dropped while a dialog with the same tag is already showing, so repeated
     * events open at most one.
     */
    private fun showWeightFeedback(feedback: WeightFeedback) {
        if (supportFragmentManager.isStateSaved) return
        if (supportFragmentManager.findFragmentByTag("weight_record_feedback") != null) return
        WeightFeedbackDialogFragment.newInstance(feedback).show(
            supportFragmentManager,
            "weight_record_feedback"
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Loaded before the first render so values are formatted in the stored unit.
        currentUnit = WeightUnitStore.load(this)
        applyWindowInsets()
    }

    override fun initData() {
        // The date extra may be null. The view model chooses its own date in that case.
        viewModel.start(intent.getStringExtra(EXTRA_DATE))
        if (intent.getBooleanExtra(EXTRA_OPEN_INPUT, false)) {
            // Posted to the root view's queue so the input popup opens after this setup step
            // returns, not in the middle of it.
            binding.root.post { showWeightInput() }
        }
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.calendarButton.setDebouncedClickListener { showCalendarPicker() }
        binding.unitButton.setDebouncedClickListener { showUnitMenu() }
        binding.tabDay.setDebouncedClickListener { viewModel.selectTab(WeightTab.DAY) }
        binding.tabWeek.setDebouncedClickListener { viewModel.selectTab(WeightTab.WEEK) }
        binding.tabMonth.setDebouncedClickListener { viewModel.selectTab(WeightTab.MONTH) }
        binding.tabYear.setDebouncedClickListener { viewModel.selectTab(WeightTab.YEAR) }
        binding.prevDateButton.setDebouncedClickListener { viewModel.previousPeriod() }
        binding.nextDateButton.setDebouncedClickListener { viewModel.nextPeriod() }
        binding.addButton.setDebouncedClickListener { showWeightInput() }
    }

    /**
     * The tab decides which half of the screen is visible: day mode shows the calendar, day list
     * and add button, and the other tabs show the unit button and stats. The unit button text is
     * rebuilt on each render because the unit can change while the state stays the same.
     */
    private fun render(state: WeightUiState) {
        binding.dateText.text = state.dateLabel
        // When there is no later period, the next button is disabled and dimmed to 30% alpha.
        binding.nextDateButton.alpha = if (state.canGoNext) 1f else 0.3f
        binding.nextDateButton.isEnabled = state.canGoNext

        renderTabs(state.tab)
        val dayMode = state.tab == WeightTab.DAY
        binding.calendarButton.isVisible = dayMode
        binding.unitButton.isVisible = !dayMode
        binding.unitButton.text = getString(R.string.weight_unit_selector, getString(currentUnit.labelRes))
        binding.dayScroll.isVisible = dayMode
        binding.addButton.isVisible = dayMode
        binding.statsScroll.isVisible = !dayMode

        if (dayMode) {
            renderDay(state)
        } else {
            renderStats(state)
        }

    }

    private fun renderDay(state: WeightUiState) {
        bindUnitLabels(dayMode = true)
        binding.todayValue.text = formatWeight(state.todayKg)
        // A target of zero or less counts as no goal and shows the empty placeholder.
        binding.goalValue.text = formatWeight(state.targetKg?.takeIf { it > 0f })
        binding.remainValue.text = formatWeight(state.remainKg)
        binding.deltaText.text = formatDelta(state.deltaKg, state.hasDelta)
        bindDayRecords(state.records)
    }

    private fun renderStats(state: WeightUiState) {
        bindUnitLabels(dayMode = false)
        binding.statsAverageValue.text = formatWeight(state.averageKg)
        binding.statsGoalValue.text = formatWeight(state.targetKg?.takeIf { it > 0f })
        binding.statsRemainValue.text = formatWeight(state.remainKg)
        binding.statsDeltaText.text = formatDelta(state.deltaKg, state.hasDelta)
        // Empty text when there is no positive target, so the chart goal caption disappears.
        binding.statsChartGoal.text = state.targetKg?.takeIf { it > 0f }?.let {
            getString(
                R.string.weight_trend_goal_unit,
                currentUnit.format(it),
                getString(currentUnit.symbolRes)
            )
        }.orEmpty()
        // Chart points are copied with weights converted from kilograms to the display unit. Null
        // weights stay null, and the target line is converted the same way or passed as null.
        binding.statsChartView.setData(
            state.chartPoints.map { point ->
                point.copy(weightKg = point.weightKg?.let { currentUnit.fromKilograms(it) })
            },
            state.targetKg?.takeIf { it > 0f }?.let { currentUnit.fromKilograms(it) }
        )
        binding.statsMaxValue.text = formatWeight(state.maxKg)
        binding.statsMinValue.text = formatWeight(state.minKg)
        renderStatsRangeCard(state)
    }

    private fun renderStatsRangeCard(state: WeightUiState) {
        // Month and year add a third column (record days or yearly change); other tabs use two columns.
        val threeColumn = state.tab == WeightTab.MONTH || state.tab == WeightTab.YEAR
        // The guideline splits the card into thirds for three columns and into halves for two.
        binding.statsRangeGuide1.setGuidelinePercent(if (threeColumn) 0.333f else 0.5f)
        binding.statsRangeDivider2.isVisible = threeColumn
        binding.statsDaysLabel.isVisible = threeColumn
        binding.statsDaysValue.isVisible = threeColumn
        binding.statsDaysUnit.isVisible = threeColumn
        // Two-column tabs stop here, leaving the hidden third column's text untouched.
        if (!threeColumn) return
        when (state.tab) {
            WeightTab.YEAR -> {
                binding.statsDaysLabel.setText(R.string.weight_year_change_label)
                binding.statsDaysUnit.setText(currentUnit.symbolRes)
                binding.statsDaysValue.text = formatWeight(state.yearChangeKg)
            }
            else -> {
                binding.statsDaysLabel.setText(R.string.weight_days_label)
                binding.statsDaysUnit.setText(R.string.weight_days_unit)
                binding.statsDaysValue.text = getString(R.string.weight_days_value, state.recordDays)
            }
        }
    }

    private fun renderTabs(tab: WeightTab) {
        styleTab(binding.tabDay, tab == WeightTab.DAY)
        styleTab(binding.tabWeek, tab == WeightTab.WEEK)
        styleTab(binding.tabMonth, tab == WeightTab.MONTH)
        styleTab(binding.tabYear, tab == WeightTab.YEAR)
    }

    private fun styleTab(tab: TextView, selected: Boolean) {
        // Resource 0 clears the background of unselected tabs.
        tab.setBackgroundResource(if (selected) R.drawable.bg_water_tab_selected else 0)
        tab.setTextColor(
            ContextCompat.getColor(this, if (selected) R.color.brand_on_primary else R.color.home_text_primary)
        )
    }

    private fun bindDayRecords(records: List<WeightRecord>) {
        // The key joins id, time label and weight. For example, id 3 at "08:00" weighing 60.5
        // gives "3_08:00_60.5", so a change in any of these triggers a rebuild.
        val keys = records.map { "${it.id}_${it.timeLabel}_${it.weightKg}" }
        binding.recordEmptyText.isVisible = records.isEmpty()
        binding.recordList.isVisible = records.isNotEmpty()

        // Same records already shown: rebind in place instead of rebuilding the rows
        if (keys == boundRecordKeys && binding.recordList.childCount == records.size) {
            records.forEachIndexed { index, record ->
                val itemBinding = ItemWeightRecordBinding.bind(
                    binding.recordList.getChildAt(index)
                )
                itemBinding.bind(record)
            }
            return
        }

        boundRecordKeys = keys
        // Rebuild path. Rows are recreated, the divider is hidden under the last row, and each row
        // opens the edit popup for its record.
        binding.recordList.removeAllViews()
        records.forEachIndexed { index, record ->
            val itemBinding = ItemWeightRecordBinding.inflate(
                layoutInflater,
                binding.recordList,
                false
            )
            itemBinding.bind(record)
            itemBinding.recordDivider.isVisible = index != records.lastIndex
            itemBinding.root.setDebouncedClickListener {
                showWeightEdit(record)
            }
            binding.recordList.addView(itemBinding.root)
        }
    }

    private fun ItemWeightRecordBinding.bind(record: WeightRecord) {
        recordTime.text = record.timeLabel
        recordWeight.text = formatWeight(record.weightKg)
    }

    private fun showUnitMenu() {
        ShowPopUtils.showWeightUnitMenu(
            this,
            binding.unitButton,
            currentUnit
        ) { unit ->
            setWeightUnit(unit)
        }
    }

    /**
     * Choosing the current unit does nothing. Otherwise the unit is saved first, the screen is
     * redrawn at once from the current state, WeightChangedEvent is posted on the bus, and the
     * view model is told last.
     */
    private fun setWeightUnit(unit: WeightUnit) {
        if (unit == currentUnit) return
        currentUnit = unit
        WeightUnitStore.save(this, unit)
        render(viewModel.uiState.value)
        EventBusExtend.postToBus(WeightChangedEvent())
        viewModel.setDisplayUnit(unit)
    }

    private fun showCalendarPicker() {
        // Falls back to the current date when selectedDate is not three dash-separated parts.
        val calendar = parseSelectedDate(viewModel.uiState.value.selectedDate) ?: Calendar.getInstance()

        // Locale.US keeps ASCII digits in the yyyy-MM-dd text. MONTH is zero-based, so 0 becomes
        // "01".
        ShowPopUtils.showWeightTime(this, calendar) { selected ->
            viewModel.selectDate(
                String.format(
                    Locale.US,
                    "%04d-%02d-%02d",
                    selected.get(Calendar.YEAR),
                    selected.get(Calendar.MONTH) + 1,
                    selected.get(Calendar.DAY_OF_MONTH)
                )
            )
        }
    }
    private fun showWeightInput() {
        val state = viewModel.uiState.value
        // Starts the picker at 50 kg when today has no positive weight.
        val currentWeight = state.todayKg?.takeIf { it > 0f } ?: 50f
        val defaultTime = defaultRecordTime(state.selectedDate)
        showWeightEditPopup(
            initialWeightKg = currentWeight,
            initialTime = defaultTime,
            editingId = null,
            showDelete = false
        )
    }

    private fun showWeightEdit(record: WeightRecord) {
        showWeightEditPopup(
            initialWeightKg = record.weightKg,
            initialTime = recordTimeOf(record),
            editingId = record.id.takeIf { it > 0 },
            showDelete = true
        )
    }

    private fun showWeightEditPopup(
        initialWeightKg: Float,
        initialTime: Calendar,
        editingId: Int?,
        showDelete: Boolean
    ) {
        ShowPopUtils.showWeightEdit(
            this,
            initialWeightKg,
            initialTime,
            showDelete,
            currentUnit,
            { unit -> setWeightUnit(unit) },
            { weightKg, time, saveToDevice ->
                viewModel.saveWeight(
                    weightKg,
                    time,
                    editingId,
                    saveToDevice
                )
            },
            if (showDelete && editingId != null && editingId > 0) {
                { viewModel.deleteWeight(editingId) }
            } else {
                null
            }
        )
    }

    /**
     * Takes the date from the selected day and the hour and minute from now, with seconds and
     * milliseconds zeroed.
     */
    private fun defaultRecordTime(selectedDate: String): Calendar {
        return (parseSelectedDate(selectedDate) ?: Calendar.getInstance()).apply {
            val now = Calendar.getInstance()
            set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, now.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    private fun recordTimeOf(record: WeightRecord): Calendar {
        // parseSelectedDate sets only the date, so without a parsable time the record keeps the
        // current time of day.
        return (parseSelectedDate(record.recordDate) ?: Calendar.getInstance()).apply {
            val raw = record.recordTimeRaw.orEmpty()
            // Uses the text after the last space. For example, "x 08:30" gives "08:30", and raw
            // text with no space is used whole.
            val timePart = raw.substringAfterLast(' ').ifBlank { raw }
            val parts = timePart.split(':')
            // Needs at least an hour and a minute. A part that is not a number becomes 0.
            if (parts.size >= 2) {
                set(Calendar.HOUR_OF_DAY, parts[0].toIntOrNull() ?: 0)
                set(Calendar.MINUTE, parts[1].toIntOrNull() ?: 0)
            } else if (record.timeLabel.contains(':')) {
                // Falls back to timeLabel only when the raw time has too few parts and the label
                // contains a colon.
                val labelParts = record.timeLabel.split(':')
                set(Calendar.HOUR_OF_DAY, labelParts.getOrNull(0)?.toIntOrNull() ?: 0)
                set(Calendar.MINUTE, labelParts.getOrNull(1)?.toIntOrNull() ?: 0)
            }
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Returns null unless the value has exactly three dash-separated parts. A part that is not a
     * number makes toInt throw. The month is stored zero-based, and the time of day stays at now.
     */
    private fun parseSelectedDate(value: String): Calendar? {
        val parts = value.split('-')
        if (parts.size != 3) return null
        return Calendar.getInstance().apply {
            set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        }
    }

    private fun formatWeight(value: Float?): String {
        // Null shows the empty placeholder. Otherwise the kilogram value is converted and
        // formatted by currentUnit.
        return value?.let(currentUnit::format) ?: getString(R.string.weight_empty_value)
    }

    private fun formatDelta(deltaKg: Float?, hasDelta: Boolean): String {
        // Shows the empty text when there is no change or hasDelta is false.
        if (!hasDelta || deltaKg == null) return getString(R.string.weight_delta_empty)
        val value = currentUnit.fromKilograms(deltaKg)
        // The threshold applies after conversion. For example, 0.03 in the display unit counts as
        // no change, while 1.2 shows with a "+". Negative values get their minus sign from
        // formatting.
        if (abs(value) < 0.05f) return getString(R.string.weight_delta_same)
        val sign = if (value > 0f) "+" else ""
        return getString(R.string.weight_delta_with_unit, sign, value, getString(currentUnit.symbolRes))
    }

    /**
     * Updates the unit labels only for the visible half of the screen. The hidden half is
     * refreshed when its tab is rendered.
     */
    private fun bindUnitLabels(dayMode: Boolean) {
        val unitLabel = getString(currentUnit.symbolRes)
        if (dayMode) {
            binding.todayUnit.text = unitLabel
            binding.goalUnit.text = unitLabel
            binding.remainUnit.text = unitLabel
            binding.recordTitle.text = getString(R.string.weight_record_title_unit, unitLabel)
        } else {
            binding.statsAverageUnit.text = unitLabel
            binding.statsGoalUnit.text = unitLabel
            binding.statsRemainUnit.text = unitLabel
            binding.statsMaxUnit.text = unitLabel
            binding.statsMinUnit.text = unitLabel
            binding.statsChartTitle.text = getString(R.string.weight_trend_title_unit, unitLabel)
        }
    }

    private fun applyWindowInsets() {
        // Base margins are read once, before the listener, so repeated inset dispatches add to the
        // layout values instead of growing on each pass.
        val initialBack = binding.backButton.layoutParams as ViewGroup.MarginLayoutParams
        val backTop = initialBack.topMargin
        val initialAdd = binding.addButton.layoutParams as ViewGroup.MarginLayoutParams
        val addBottom = initialAdd.bottomMargin

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.backButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = backTop + bars.top
            }
            binding.addButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = addBottom + bars.bottom
            }
            // The day list gets a fixed 16dp bottom padding with no bar inset, while the stats
            // list adds the bottom bar height to 24dp.
            binding.dayScroll.setPadding(
                binding.dayScroll.paddingLeft,
                binding.dayScroll.paddingTop,
                binding.dayScroll.paddingRight,
                getDp(16)
            )
            binding.statsScroll.setPadding(
                binding.statsScroll.paddingLeft,
                binding.statsScroll.paddingTop,
                binding.statsScroll.paddingRight,
                getDp(24) + bars.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Requests a dispatch so the listener runs even if the insets were delivered before it was
        // set.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun inflateBinding(layoutInflater: LayoutInflater): ActivityWeightBinding {
        return ActivityWeightBinding.inflate(layoutInflater)
    }
    companion object {
        private const val EXTRA_DATE = "extra_date"
        private const val EXTRA_OPEN_INPUT = "extra_open_input"

        /**
         * Builds the launch intent. The date may be null, and openInput opens the add-weight popup
         * once data starts.
         */
        fun intent(context: Context, date: String?, openInput: Boolean = false): Intent {
            return Intent(context, WeightActivity::class.java)
                .putExtra(EXTRA_DATE, date)
                .putExtra(EXTRA_OPEN_INPUT, openInput)
        }
    }
}
