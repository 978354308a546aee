/*
 * Drives the weight screen: it keeps a WeightUiState flow for a day, week, month or year view
 * anchored on a selected date, and a one-shot feedback stream for newly added records. Navigation
 * calls (start, selectTab, selectDate, previousPeriod, nextPeriod) first write the tab or date
 * into state and then call load. load snapshots that state, fetches the period from
 * HomeRepository, and applyPayload turns the response into headline figures, sorted records, chart
 * points and labels. Save and delete set a saving flag that blocks overlapping writes, may
 * recalculate the calorie plan, post WeightChangedEvent and then reload, and the applied reload
 * clears the flag.
 */
package com.thin.app.weight

import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.toFlexibleInt
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.HomeRepository
import com.thin.app.home.WeightChangedEvent
import com.thin.app.home.WeightListPayload
import com.thin.app.home.WeightRecordPayload
import com.thin.app.home.WeightSavePayload
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanStore
import com.thin.app.water.formatDate
import com.thin.app.water.formatRecordTime
import com.thin.app.water.parseDate
import com.thin.app.water.weekStart
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WeightViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : BaseViewModel() {
    /**
     * Shares the same repository instance, so calorie recalculation after a save or delete goes
     * through the same data source as the weight calls.
     */
    private val planUpdater = WeightPlanUpdater(repository)
    private val mutableState = MutableStateFlow(WeightUiState())
    val uiState: StateFlow<WeightUiState> = mutableState.asStateFlow()

    /**
     * BUFFERED lets send return without waiting while there is buffer space; receiveAsFlow hands
     * each feedback to a single collector once, unlike uiState, which replays its latest value to
     * every collector.
     */
    private val feedbackChannel = Channel<WeightFeedback>(Channel.BUFFERED)
    val feedback: Flow<WeightFeedback> = feedbackChannel.receiveAsFlow()

    /** 每次拉取时递增，丢弃已过期响应，防止快速切页时用旧数据覆盖新页。 */
    private var loadGeneration: Int = 0

    /**
     * A date is kept only if it is non-blank and compares as a string no later than today;
     * otherwise today is used, so a future or empty date never reaches the request. The view
     * always resets to DAY, and the target is seeded from the stored plan so the header has a
     * value before the first response.
     */
    fun start(date: String?) {
        val selected = date?.takeIf { it.isNotBlank() && it <= PlanMapper.todayDate() } ?: PlanMapper.todayDate()
        mutableState.update {
            it.copy(tab = WeightTab.DAY, selectedDate = selected, targetKg = targetWeightFallback())
        }
        load()
    }

    /**
     * Reselecting the current tab is a no-op and does not trigger a duplicate request. The
     * selected date is kept, so the new period is the one that contains it.
     */
    fun selectTab(tab: WeightTab) {
        if (tab == mutableState.value.tab) return
        mutableState.update { it.copy(tab = tab) }
        load()
    }

    /**
     * Unlike start, a blank or future date is ignored rather than replaced with today, and the
     * same date does not reload.
     */
    fun selectDate(date: String) {
        val normalized = date.takeIf { it.isNotBlank() && it <= PlanMapper.todayDate() } ?: return
        if (normalized == mutableState.value.selectedDate) return
        mutableState.update { it.copy(selectedDate = normalized) }
        load()
    }

    fun previousPeriod() = shiftPeriod(-1)

    /**
     * canGoNext is taken from the last applied load. shiftPeriod repeats the future-date checks
     * itself, so a stale flag cannot move the view past today.
     */
    fun nextPeriod() {
        if (!mutableState.value.canGoNext) return
        shiftPeriod(1)
    }

    fun saveWeight(
        weightKg: Float,
        time: Calendar? = null,
        recordId: Int? = null,
        recalculateCalories: Boolean = false,
    ) {
        // The bounds are inclusive, so 30 and 200 are accepted. An out-of-range value, or a call
        // while another write is in flight, returns without any message.
        if (weightKg !in MIN_WEIGHT_KG..MAX_WEIGHT_KG || mutableState.value.saving) return
        // Any id of null or below 1 counts as a new record; editId below applies the same rule, so
        // records mapped with the fallback id 0 are saved as new.
        val isNewRecord = recordId == null || recordId <= 0
        // With no explicit time, the current clock time is moved onto the selected day. Because
        // also is inline, the return on an unparsable selected date exits saveWeight before saving
        // is set.
        val calendar = time ?: Calendar.getInstance().also {
            val selectedCalendar = parseDate(mutableState.value.selectedDate) ?: return
            it.set(Calendar.YEAR, selectedCalendar.get(Calendar.YEAR))
            it.set(Calendar.MONTH, selectedCalendar.get(Calendar.MONTH))
            it.set(Calendar.DATE, selectedCalendar.get(Calendar.DATE))
        }
        val date = formatDate(calendar)
        // Locale.US keeps the HH:mm digits ASCII whatever the device locale.
        val recordTime = String.format(
            Locale.US,
            "%02d:%02d",
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
        )
        // The pre-edit weight is read from the records currently shown. It is null if that record
        // is not on screen, and it is used only when recalculating calories for an edit.
        val oldWeight = recordId?.let { selectedId ->
            mutableState.value.records.firstOrNull { it.id == selectedId }?.weightKg
        }
        // The flag is set synchronously, before launch, so a second tap is rejected at once rather
        // than after the coroutine starts.
        mutableState.update { it.copy(saving = true) }
        viewModelScope.launch {
            // Only new records look up a previous weight for feedback; edits skip this request.
            val previousWeight = if (isNewRecord) previousWeightForFeedback(repository, date, recordTime) else null
            // weightKg is sent unchanged, alongside the stored unit's preferenceValue.
            val unit = WeightUnitStore.load(AppContext.get())
            val editId = recordId?.takeIf { it > 0 }
            val result = if (editId == null) {
                repository.saveWeight(PlanMapper.decimal(weightKg), unit.preferenceValue, date, recordTime)
            } else {
                // 编辑接口不返回保存结果，成功时以空载荷继续后续流程
                when (val editResult = repository.editWeight(editId, PlanMapper.decimal(weightKg), unit.preferenceValue, date, recordTime)) {
                    is NetworkResult.Success -> NetworkResult.Success(WeightSavePayload())
                    is NetworkResult.Failure -> editResult
                }
            }
            when (result) {
                is NetworkResult.Success -> {
                    val payload = result.data
                    val calorieResult = if (recalculateCalories) {
                        // The old weight for calories comes from the server's previousWeight
                        // first. Otherwise a new record uses the previous recorded weight, or the
                        // submitted weight itself when there is none, so 70 with no history passes
                        // 70 and 70. An edit uses the pre-edit weight, which may be null.
                        val oldWeightForCalories = payload.previousWeight?.toFloat()
                            ?: if (isNewRecord) previousWeight ?: weightKg else oldWeight
                        planUpdater.recalculate(weightKg, oldWeightForCalories)
                    } else {
                        null
                    }
                    // A failed recalculation only shows a message; the save still counts as
                    // successful, and the event, feedback and reload below still run.
                    if (calorieResult is NetworkResult.Failure) {
                        showMessage(calorieResult.message?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.weight_calorie_recalculate_failed))
                    }
                    EventBusExtend.postToBus(WeightChangedEvent())
                    if (isNewRecord) {
                        // Feedback is produced only for new records. The server's current weight
                        // falls back to the returned record's weight.
                        val feedback = WeightFeedbackRules.resolve(
                            submittedKg = weightKg,
                            recordedPreviousKg = previousWeight,
                            serverCurrentKg = payload.currentWeight?.toFloat()
                                ?: payload.record?.weight?.toFloat(),
                            serverPreviousKg = payload.previousWeight?.toFloat(),
                            serverChangeKg = payload.change?.toFloat(),
                        )
                        feedbackChannel.send(feedback)
                    }
                    // On the DAY tab the view jumps to the saved record's date, capped at today,
                    // so a record saved for another day becomes visible. Other tabs keep their
                    // period.
                    if (mutableState.value.tab == WeightTab.DAY) {
                        mutableState.update { it.copy(selectedDate = minOf(date, PlanMapper.todayDate())) }
                    }
                    // saving is cleared when this reload applies, by applyPayload or by applyEmpty
                    // on failure. If a newer load supersedes it, that load clears it instead.
                    load(keepSaving = false)
                }
                is NetworkResult.Failure -> {
                    // There is no reload on failure, so the flag must be cleared here or every
                    // later save and delete would be blocked.
                    mutableState.update { it.copy(saving = false) }
                    showMessage(result.message?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.weight_save_failed))
                }
            }
        }
    }

    /**
     * This only sends the preference to the server. It does not check saving, touch uiState or
     * reload, and on success it does nothing further.
     */
    fun setDisplayUnit(unit: WeightUnit) {
        viewModelScope.launch {
            when (val result = repository.setWeightDisplayUnit(unit.preferenceValue)) {
                is NetworkResult.Success -> Unit
                is NetworkResult.Failure -> showMessage(result.message?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.weight_unit_save_failed))
            }
        }
    }

    /**
     * Ids below 1, including the fallback id 0 from dayRecordsOf, are ignored. After a successful
     * delete, recalculate is called with no weights, and then the flow matches a save: message on
     * failure, event, then reload.
     */
    fun deleteWeight(recordId: Int) {
        if (recordId <= 0 || mutableState.value.saving) return
        mutableState.update { it.copy(saving = true) }
        viewModelScope.launch {
            when (val result = repository.deleteWeight(recordId)) {
                is NetworkResult.Success -> {
                    val calorieResult = planUpdater.recalculate()
                    if (calorieResult is NetworkResult.Failure) {
                        showMessage(calorieResult.message?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.weight_calorie_recalculate_failed))
                    }
                    EventBusExtend.postToBus(WeightChangedEvent())
                    load(keepSaving = false)
                }
                is NetworkResult.Failure -> {
                    mutableState.update { it.copy(saving = false) }
                    showMessage(result.message?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.weight_delete_failed))
                }
            }
        }
    }

    /**
     * step is +1 or −1 period. Calendar.add clamps the day, so the 31st minus one month lands on
     * the last day of a shorter month.
     */
    private fun shiftPeriod(step: Int) {
        val snapshot = mutableState.value
        val calendar = parseDate(snapshot.selectedDate) ?: return
        when (snapshot.tab) {
            WeightTab.DAY -> calendar.add(Calendar.DATE, step)
            WeightTab.WEEK -> calendar.add(Calendar.DATE, step * 7)
            WeightTab.MONTH -> calendar.add(Calendar.MONTH, step)
            WeightTab.YEAR -> calendar.add(Calendar.YEAR, step)
        }
        val date = formatDate(calendar)
        // Each tab rejects a move into a period that starts after the current one. Days compare as
        // date strings, weeks by their start dates, and months and years by calendar fields.
        if (snapshot.tab == WeightTab.DAY && date > PlanMapper.todayDate()) return
        if (snapshot.tab == WeightTab.WEEK && formatDate(weekStart(calendar)) > formatDate(weekStart(Calendar.getInstance()))) return
        if (snapshot.tab == WeightTab.MONTH) {
            val todayCal = Calendar.getInstance()
            if (calendar.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR) ||
                (calendar.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) > todayCal.get(Calendar.MONTH))
            ) return
        }
        if (snapshot.tab == WeightTab.YEAR && calendar.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) return
        // The cap matters for forward month and year moves. Day 20 of last month moved forward
        // lands on day 20 of this month, which becomes today if today is the 10th.
        mutableState.update { it.copy(selectedDate = minOf(date, PlanMapper.todayDate())) }
        load()
    }

    /**
     * The tab and date are captured before launch, so the request describes the state at call time
     * even if the user navigates while it is in flight.
     */
    private fun load(keepSaving: Boolean = false) {
        val snapshot = mutableState.value

        val type = when (snapshot.tab) {
            WeightTab.DAY -> "day"
            WeightTab.WEEK -> "week"
            WeightTab.MONTH -> "month"
            WeightTab.YEAR -> "year"
        }
        /** 递增 generation：只有与发起时一致的响应才被采纳，过期响应直接丢弃。 */
        val generation = ++loadGeneration
        viewModelScope.launch {
            when (val result = repository.weightList(type, snapshot.selectedDate)) {
                is NetworkResult.Success -> {
                    // The check runs after the network call returns. A response whose generation
                    // was overtaken by a newer load is dropped without touching state.
                    if (generation != loadGeneration) return@launch
                    applyPayload(result.data, keepSaving)
                }
                is NetworkResult.Failure -> {
                    if (generation != loadGeneration) return@launch
                    // Failure still marks the view as loaded, with labels and navigation, and
                    // shows only a non-blank server message; there is no fallback text, unlike
                    // save and delete.
                    applyEmpty(keepSaving = false)
                    result.message?.takeIf { it.isNotBlank() }?.let(::showMessage)
                }
            }
        }
    }

    private fun applyPayload(payload: WeightListPayload, keepSaving: Boolean) {
        val snapshot = mutableState.value
        // A target of 0 or below from the server falls back to the stored plan, then to 0, which
        // means no target.
        val target = payload.targetWeight?.toFloat()?.takeIf { it > 0f } ?: targetWeightFallback()
        val records = dayRecordsOf(payload)
        // DAY prefers the server's current weight, then the latest record of the day after
        // sorting, then the latest overall. Longer periods prefer the average.
        val current = when (snapshot.tab) {
            WeightTab.DAY -> payload.currentWeight?.toFloat()
                ?: records.lastOrNull()?.weightKg
                ?: payload.latestWeight?.toFloat()
            else -> payload.avgWeight?.toFloat()
                ?: payload.latestWeight?.toFloat()
                ?: payload.currentWeight?.toFloat()
        }
        val comparison = payload.comparisonChange?.toFloat()
        val byDate = weightByDate(payload)
        val chartPoints = chartPointsOf(snapshot.tab, snapshot.selectedDate, payload, byDate)
        val chartWeights = chartPoints.mapNotNull { it.weightKg }
        // On DAY the chart is empty, so the average becomes the server average or else the current
        // weight.
        val average = payload.avgWeight?.toFloat()
            ?: if (chartWeights.isNotEmpty()) chartWeights.average().toFloat() else current
        val displayWeight = if (snapshot.tab == WeightTab.DAY) current else average
        // The gap is an absolute distance: 72.5 against a target of 65 gives 7.5. It stays null
        // when there is no target or no weight.
        val gap = displayWeight?.takeIf { target > 0f }?.minus(target)?.let(::abs)
        // The total change is only filled on YEAR: the server total, else the last charted month
        // minus the first one with data. For example, 70 then 66 gives −4.
        val totalChange = when {
            snapshot.tab != WeightTab.YEAR -> null
            payload.totalChange != null -> payload.totalChange.toFloat()
            chartWeights.size >= 2 -> chartWeights.last() - chartWeights.first()
            else -> null
        }
        /** 本月优先用记录日去重天数，否则回退为图表中有体重的点数。 */
        val monthRecordCount = if (snapshot.tab == WeightTab.MONTH) {
            val distinctDays = payload.records.orEmpty()
                .mapNotNull { it.recordDate?.takeIf { date -> date.isNotBlank() } }
                .toSet().size
            if (distinctDays > 0) distinctDays else chartWeights.size
        } else 0
        // The fields are computed from the snapshot, but saving is read from the live state inside
        // update.
        mutableState.update { state ->
            state.copy(
                dateLabel = dateLabelOf(snapshot.tab, snapshot.selectedDate, payload),
                loaded = true,
                canGoNext = canGoNext(snapshot.tab, snapshot.selectedDate),
                todayKg = current,
                targetKg = target,
                remainKg = gap,
                deltaKg = comparison,
                hasDelta = comparison != null,
                records = records,
                averageKg = average,
                chartPoints = chartPoints,
                maxKg = chartWeights.maxOrNull(),
                minKg = chartWeights.minOrNull(),
                recordDays = monthRecordCount,
                yearChangeKg = totalChange,
                saving = if (keepSaving) state.saving else false,
            )
        }
    }

    /**
     * loaded stays true so the screen shows an empty period rather than a loading state; the
     * target falls back to the stored plan.
     */
    private fun applyEmpty(keepSaving: Boolean) {
        val snapshot = mutableState.value
        mutableState.update { state ->
            state.copy(
                dateLabel = dateLabelOf(snapshot.tab, snapshot.selectedDate, null),
                loaded = true,
                canGoNext = canGoNext(snapshot.tab, snapshot.selectedDate),
                todayKg = null,
                targetKg = targetWeightFallback(),
                remainKg = null,
                deltaKg = null,
                hasDelta = false,
                records = emptyList(),
                averageKg = null,
                chartPoints = emptyList(),
                maxKg = null,
                minKg = null,
                recordDays = 0,
                yearChangeKg = null,
                saving = if (keepSaving) state.saving else false,
            )
        }
    }

    /** 将后端记录映射为列表项，跳过无体重的记录，并按日期与时间排序。 */
    private fun dayRecordsOf(payload: WeightListPayload): List<WeightRecord> {
        // Records with no weight are skipped. A missing id becomes 0, and a blank date becomes the
        // selected date. The time label falls back from record time to creation fields, then to a
        // time embedded in the date. Sorting is by date string and then by label string.
        return payload.records.orEmpty().mapNotNull { record ->
            val weight = record.weight?.toFloat() ?: return@mapNotNull null
            WeightRecord(
                id = record.id.toFlexibleInt() ?: 0,
                /** 记录列表标题使用录入用户选择的时间。 */
                timeLabel = formatRecordTime(record.recordTime ?: record.createtime ?: record.createdAt)
                    .takeIf { it.isNotBlank() }
                    ?: timeFromDate(record.recordDate),
                weightKg = weight,
                recordDate = record.recordDate.orEmpty().ifBlank { mutableState.value.selectedDate },
                recordTimeRaw = record.recordTime ?: record.createtime ?: record.createdAt,
            )
        }.sortedWith(compareBy<WeightRecord> { it.recordDate }.thenBy { it.timeLabel })
    }

    /** 日期字段自带的时刻（"2024-05-01 08:30:00" 得 "08:30"）；只有日期时为空。 */
    private fun timeFromDate(date: String?): String =
        date?.trim()?.takeIf { it.length > 10 }?.let { formatRecordTime(it) }.orEmpty()

    /**
     * The trend data wins outright: records are used only when no trend point has both a date and
     * a weight. Later entries overwrite the same date, and since records are sorted by date and
     * time, the last record of a day wins. Only the record path drops weights of 0 or below.
     */
    private fun weightByDate(payload: WeightListPayload): Map<String, Float> {
        val trendByDate = LinkedHashMap<String, Float>()
        payload.trendData.orEmpty().forEach { point ->
            val date = point.date.orEmpty()
            val weight = (point.weight ?: point.avgWeight ?: point.value)?.toFloat()
            if (date.isNotBlank() && weight != null) trendByDate[date] = weight
        }
        if (trendByDate.isNotEmpty()) return trendByDate

        val recordByDate = LinkedHashMap<String, Float>()
        payload.records.orEmpty()
            .sortedWith(compareBy<WeightRecordPayload> { it.recordDate.orEmpty() }.thenBy { it.recordTime.orEmpty() })
            .forEach { record ->
                val date = record.recordDate.orEmpty()
                val weight = record.weight?.toFloat() ?: return@forEach
                if (date.isNotBlank() && weight > 0f) recordByDate[date] = weight
            }
        return recordByDate
    }

    private fun chartPointsOf(
        tab: WeightTab,
        selectedDate: String,
        payload: WeightListPayload,
        weights: Map<String, Float>,
    ): List<WeightChartPoint> {
        // The chart starts from the server's period range when present, otherwise from the
        // selected date.
        val start = periodStart(payload, selectedDate)
        return when (tab) {
            WeightTab.DAY -> {
                /** 日视图无折线。 */
                emptyList()
            }
            WeightTab.WEEK -> weekRange(start).map { date ->
                WeightChartPoint(weekAxisLabel(date), weightOf(weights, date), date)
            }
            // Axis labels appear only on days 1, 10 and 20 and on the last day, so a 30-day month
            // is labeled at 1, 10, 20 and 30.
            WeightTab.MONTH -> {
                val days = monthRange(start)
                val total = days.size
                days.map { date ->
                    val day = parseDate(date)?.get(Calendar.DATE) ?: 0
                    val label = when (day) {
                        1, 10, 20, total -> AppContext.get().getString(R.string.weight_month_axis, (parseDate(date)?.get(Calendar.MONTH) ?: 0) + 1, day)
                        else -> ""
                    }
                    WeightChartPoint(label, weightOf(weights, date), date)
                }
            }
            WeightTab.YEAR -> yearChartPoints(start, payload, weights)
        }
    }

    /** 趋势数据恰为 12 项时直接按月使用；否则按日期数据补全 1-12 月。 */
    private fun yearChartPoints(
        selectedDate: String,
        payload: WeightListPayload,
        weights: Map<String, Float>,
    ): List<WeightChartPoint> {
        // The parameter named selectedDate receives the period start from chartPointsOf, and its
        // year is the first dash-separated part.
        val year = yearOf(selectedDate) ?: return emptyList()
        val trend = payload.trendData.orEmpty()
        // Exactly 12 trend entries are taken as January to December by position, whatever their
        // own dates say.
        if (trend.size == 12) {
            return trend.mapIndexed { index, point ->
                val month = index + 1
                WeightChartPoint(
                    label = point.label?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.weight_year_axis, month),
                    weightKg = (point.weight ?: point.avgWeight ?: point.value)?.toFloat(),
                    date = point.date?.takeIf { it.isNotBlank() } ?: String.format(Locale.US, "%04d-%02d", year, month),
                )
            }
        }
        // Dates from other years are dropped. When a month has several dates, toMap keeps the one
        // iterated last, so the bar shows that day's weight rather than an average.
        val monthlyWeights = weights.mapNotNull { (date, weight) ->
            val (recordYear, month) = yearMonthOf(date) ?: return@mapNotNull null
            if (recordYear == year) month to weight else null
        }.toMap()
        return (1..12).map { month ->
            WeightChartPoint(
                label = AppContext.get().getString(R.string.weight_year_axis, month),
                weightKg = monthlyWeights[month],
                date = String.format(Locale.US, "%04d-%02d", year, month),
            )
        }
    }

    /**
     * The order is the server's dateRange, then its startDate, then the selected date.
     */
    private fun periodStart(payload: WeightListPayload?, selectedDate: String): String =
        payload?.dateRange?.start?.takeIf { it.isNotBlank() }
            ?: payload?.startDate?.takeIf { it.isNotBlank() }
            ?: selectedDate

    private fun periodEnd(payload: WeightListPayload?): String? =
        payload?.dateRange?.end?.takeIf { it.isNotBlank() }
            ?: payload?.endDate?.takeIf { it.isNotBlank() }

    /**
     * An exact key wins. Otherwise the first key sharing the first ten characters is used, so a
     * key carrying a time of day still matches its plain date.
     */
    private fun weightOf(weights: Map<String, Float>, date: String): Float? =
        weights[date] ?: weights.entries.firstOrNull { it.key.take(10) == date.take(10) }?.value

    private fun yearOf(date: String): Int? = date.split('-').firstOrNull()?.toIntOrNull()

    /**
     * The string needs at least two numeric dash-separated parts, with a month from 1 to 12.
     * Anything else gives null, and that entry is skipped by yearChartPoints.
     */
    private fun yearMonthOf(date: String): Pair<Int, Int>? {
        val parts = date.split('-')
        val year = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val month = parts.getOrNull(1)?.toIntOrNull() ?: return null
        if (month !in 1..12) return null
        return year to month
    }

    /**
     * Sunday is the else branch; an unparsable date gives an empty label.
     */
    private fun weekAxisLabel(date: String): String =
        parseDate(date)?.let {
            when (it.get(Calendar.DAY_OF_WEEK)) {
                Calendar.MONDAY -> AppContext.get().getString(R.string.weight_week_axis_mon)
                Calendar.TUESDAY -> AppContext.get().getString(R.string.weight_week_axis_tue)
                Calendar.WEDNESDAY -> AppContext.get().getString(R.string.weight_week_axis_wed)
                Calendar.THURSDAY -> AppContext.get().getString(R.string.weight_week_axis_thu)
                Calendar.FRIDAY -> AppContext.get().getString(R.string.weight_week_axis_fri)
                Calendar.SATURDAY -> AppContext.get().getString(R.string.weight_week_axis_sat)
                else -> AppContext.get().getString(R.string.weight_week_axis_sun)
            }
        }.orEmpty()

    /**
     * An unparsable date falls back to the current month. Setting day 1 before getActualMaximum
     * fixes the month whose length is used, and each day is built on a clone so the base calendar
     * is never changed.
     */
    private fun monthRange(date: String): List<String> {
        val calendar = parseDate(date) ?: Calendar.getInstance()
        calendar.set(Calendar.DATE, 1)
        return (1..calendar.getActualMaximum(Calendar.DATE)).map { day ->
            (calendar.clone() as Calendar).also { it.set(Calendar.DATE, day) }.let(::formatDate)
        }
    }

    /**
     * The server's dateRangeText is used only on WEEK. Without it, a week label uses the server's
     * start and end, or else a computed seven-day range.
     */
    private fun dateLabelOf(tab: WeightTab, selectedDate: String, payload: WeightListPayload?): String =
        payload?.dateRangeText?.takeIf { it.isNotBlank() && tab == WeightTab.WEEK } ?: when (tab) {
            WeightTab.DAY -> dayLabel(selectedDate)
            WeightTab.WEEK -> periodEnd(payload)
                ?.let { weekLabel(listOf(periodStart(payload, selectedDate), it)) }
                ?: weekLabel(weekRange(periodStart(payload, selectedDate)))
            WeightTab.MONTH -> monthLabel(selectedDate)
            WeightTab.YEAR -> yearLabel(selectedDate)
        }

    /**
     * This mirrors the bounds in shiftPeriod for each tab; an unparsable date disables moving
     * forward.
     */
    private fun canGoNext(tab: WeightTab, selectedDate: String): Boolean {
        val selected = parseDate(selectedDate) ?: return false
        val today = Calendar.getInstance()
        return when (tab) {
            WeightTab.DAY -> selectedDate < PlanMapper.todayDate()
            WeightTab.WEEK -> formatDate(weekStart(selected)) < formatDate(weekStart(today))
            WeightTab.MONTH -> selected.get(Calendar.YEAR) < today.get(Calendar.YEAR) ||
                (selected.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selected.get(Calendar.MONTH) < today.get(Calendar.MONTH))
            WeightTab.YEAR -> selected.get(Calendar.YEAR) < today.get(Calendar.YEAR)
        }
    }

    /**
     * 0 means no target; applyPayload then leaves the gap null.
     */
    private fun targetWeightFallback(): Float =
        PlanStore.load(AppContext.get())?.targetWeightKg?.takeIf { it > 0f } ?: 0f

    private fun dayLabel(date: String): String {
        val calendar = parseDate(date) ?: return date
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)
        // Today's date gets its own wording; other days use the plain month and day form.
        return AppContext.get().run { if (date == PlanMapper.todayDate()) getString(R.string.water_today_date, month, day) else getString(R.string.water_date, month, day) }
    }

    /**
     * Only the first and last entries are used, so both the two-item server range and the
     * seven-day list give a start–end label; an empty or unparsable list gives an empty string.
     */
    private fun weekLabel(range: List<String>): String {
        val start = parseDate(range.firstOrNull() ?: return "") ?: return ""
        val end = parseDate(range.lastOrNull() ?: return "") ?: return ""
        return AppContext.get().getString(R.string.water_week_range, start.get(Calendar.MONTH) + 1, start.get(Calendar.DATE), end.get(Calendar.MONTH) + 1, end.get(Calendar.DATE))
    }

    private fun monthLabel(date: String): String {
        val calendar = parseDate(date) ?: return date
        return AppContext.get().getString(R.string.water_month, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
    }

    private fun yearLabel(date: String): String {
        val calendar = parseDate(date) ?: return date
        return AppContext.get().getString(R.string.weight_year, calendar.get(Calendar.YEAR))
    }

    /**
     * The seven dates run consecutively from weekStart of the given date, which falls back to the
     * current week when it cannot be parsed.
     */
    private fun weekRange(date: String): List<String> {
        val calendar = parseDate(date) ?: Calendar.getInstance()
        val start = weekStart(calendar)
        return (0 until 7).map { offset -> (start.clone() as Calendar).also { it.add(Calendar.DATE, offset) }.let(::formatDate) }
    }

    /**
     * The inclusive kilogram bounds that saveWeight checks before any request is made.
     */
    companion object {
        const val MIN_WEIGHT_KG = 30f
        const val MAX_WEIGHT_KG = 200f
    }
}
