/*
 * Body measurements: a figure with seven dimension chips, the selected dimension's trend by month
 * or year, and its history. Tapping a chip's "+" records a value for today; swiping a history row
 * deletes it. Every change is posted as DimensionChangedEvent so the home card reloads. The
 * gender button only switches the figure drawn.
 */
package com.thin.app.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityBodyMeasureBinding
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.plan.PlanStore
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BodyMeasureActivity : BaseActivity<ActivityBodyMeasureBinding>() {
    private val repository by lazy { HomeRepository() }
    /**
     * Sent as-is as period_type, and chooses both the unit that shiftPeriod steps by and the
     * format periodValue returns.
     */
    private var periodType = PERIOD_MONTH
    /**
     * The first day of the shown month or year.
     */
    private val period: Calendar = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
    /**
     * The coroutine of the latest loadPart, kept so that the next call can cancel it.
     */
    private var partJob: Job? = null

    override fun needTitleBar(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater) = ActivityBodyMeasureBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        // With no saved plan the sex is null, which the gender button's check treats like the
        // female figure.
        binding.bodyFigure.previewSex = PlanStore.load(this)?.sex
        renderPeriodTabs()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.genderSwitchButton.setDebouncedClickListener {
            // 2 draws the male figure; anything else the female one.
            binding.bodyFigure.previewSex = if (binding.bodyFigure.previewSex == 2) 1 else 2
        }
        // The callback's arguments are ignored; loadPart reads the selected index from the figure
        // again itself.
        binding.bodyFigure.onSelectionChanged = { _, _, _ -> loadPart() }
        // value is the chip's current text, which showAdd uses as the dialog's starting number.
        binding.bodyFigure.onAddRequested = { index, name, value -> showAdd(index, name, value) }
        binding.historyList.onDeleteRequested = { id -> confirmDelete(id) }
        binding.monthTab.setDebouncedClickListener { switchPeriod(PERIOD_MONTH) }
        binding.yearTab.setDebouncedClickListener { switchPeriod(PERIOD_YEAR) }
        binding.previousButton.setDebouncedClickListener { shiftPeriod(-1) }
        binding.nextButton.setDebouncedClickListener { shiftPeriod(1) }
    }

    override fun initData() {
        loadOverview()
        loadPart()
    }

    private fun loadOverview() {
        lifecycleScope.launch {
            // Always asks for today's overview, whatever period the trend is showing.
            when (val result = repository.dimensionOverview(todayDate())) {
                is NetworkResult.Success -> binding.bodyFigure.setMeasurements(result.data.measurements)
                is NetworkResult.Failure -> toast(result.message)
            }
        }
    }

    /**
     * Loads the selected part's trend for the shown period and its history.
     */
    private fun loadPart() {
        val index = binding.bodyFigure.selectedIndex
        val part = binding.bodyFigure.partAt(index)
        // The title changes at once, even if the request that follows fails.
        binding.monthTitle.text = periodValue()
        // A newer load replaces one still running, so an older answer can't draw over it.
        partJob?.cancel()
        partJob = lifecycleScope.launch {
            // The trend is requested with the same periodValue() that the title shows, so the two
            // always match.
            when (val trend = repository.dimensionTrend(part, periodType, periodValue())) {
                is NetworkResult.Success -> binding.trendChart.setData(trend.data.trendData)
                is NetworkResult.Failure -> toast(trend.message)
            }
            // Records are requested only after the trend answer arrives, and still are when the
            // trend call fails; they do not depend on the shown period.
            when (val records = repository.dimensionRecords(part)) {
                is NetworkResult.Success -> binding.historyList.setRecords(index, binding.bodyFigure.nameAt(index), records.data.records)
                is NetworkResult.Failure -> toast(records.message)
            }
        }
    }

    private fun showAdd(index: Int, name: String, value: String?) {
        // The water input dialog is reused with centimetre bounds, hint, error text and unit.
        ShowPopUtils.showWaterInput(
            context = this,
            title = name,
            hint = getString(R.string.body_measure_value_hint),
            minValue = MIN_CM,
            maxValue = MAX_CM,
            invalidMessage = getString(R.string.body_measure_value_invalid, MIN_CM, MAX_CM),
            unit = getString(R.string.body_measure_unit),
            initialValue = value?.toDoubleOrNull()?.toInt(),
        ) { cm -> save(binding.bodyFigure.partAt(index), cm) }
    }

    /**
     * Always saved for today's date; the period being browsed does not change it.
     */
    private fun save(part: String, cm: Int) {
        lifecycleScope.launch {
            when (val result = repository.saveDimension(part, cm.toString(), todayDate())) {
                is NetworkResult.Success -> changed()
                is NetworkResult.Failure -> toast(result.message)
            }
        }
    }

    private fun confirmDelete(id: String) {
        // The delete request is only sent after the user confirms.
        ShowPopUtils.showCommonConfirm(this, title = getString(R.string.body_measure_delete_title), onConfirm = {
            lifecycleScope.launch {
                when (val result = repository.deleteDimension(id)) {
                    is NetworkResult.Success -> changed()
                    is NetworkResult.Failure -> toast(result.message)
                }
            }
        })
    }

    private fun changed() {
        // The event goes out first, so listeners such as the home card reload while this screen
        // refreshes its own figure, trend and history.
        EventBusExtend.postToBus(DimensionChangedEvent())
        loadOverview()
        loadPart()
    }

    private fun switchPeriod(type: String) {
        // Tapping the tab that is already selected neither reloads nor redraws.
        if (periodType == type) return
        periodType = type
        renderPeriodTabs()
        loadPart()
    }

    /**
     * Moves one month or one year; the future is never shown.
     */
    private fun shiftPeriod(step: Int) {
        // The step is applied to a copy, so a rejected move leaves period untouched; period is
        // pinned to day 1, so adding a month never spills over a short month as 31 January + 1
        // would.
        val next = (period.clone() as Calendar).apply { add(if (periodType == PERIOD_MONTH) Calendar.MONTH else Calendar.YEAR, step) }
        // Only forward steps are checked: from the current month, next month's day 1 lies after
        // now and is refused, while the current month itself stays reachable.
        if (step > 0 && next.after(Calendar.getInstance())) return
        period.time = next.time
        loadPart()
    }

    private fun renderPeriodTabs() {
        val selected = ContextCompat.getColor(this, R.color.home_text_primary)
        val normal = ContextCompat.getColor(this, R.color.home_text_secondary)
        binding.monthTab.setTextColor(if (periodType == PERIOD_MONTH) selected else normal)
        binding.yearTab.setTextColor(if (periodType == PERIOD_YEAR) selected else normal)
    }

    /**
     * yyyy-MM for a month and yyyy for a year.
     */
    private fun periodValue(): String = if (periodType == PERIOD_MONTH) {
        // Locale.US keeps the digits ASCII; Calendar months count from 0, so March 2024 gives
        // "2024-03".
        String.format(Locale.US, "%04d-%02d", period.get(Calendar.YEAR), period.get(Calendar.MONTH) + 1)
    } else {
        period.get(Calendar.YEAR).toString()
    }

    private fun todayDate(): String = formatDate(Calendar.getInstance())

    companion object {
        private const val PERIOD_MONTH = "month"
        private const val PERIOD_YEAR = "year"
        // The bounds, in centimetres, are passed both to the input dialog and to its error
        // message.
        private const val MIN_CM = 10
        private const val MAX_CM = 300

        fun intent(context: Context): Intent = Intent(context, BodyMeasureActivity::class.java)
    }
}
