/*
 * Runs the water-intake screen: it keeps one WaterUiState in a StateFlow, loads day totals or week
 * and month charts through HomeRepository, and writes records, goals and the beverage list back to
 * the server. Each view change goes through load, which bumps loadGeneration so that only the
 * newest response is applied. Writes set the saving flag at once, which blocks further writes and
 * period changes, then post WaterChangedEvent and reload. request keeps a shared counter that
 * drives the loading indicator, and beverage calls are also queued one at a time behind a Mutex so
 * their list updates never interleave.
 */
package com.thin.app.water

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.thin.app.core.network.toFlexibleDouble
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.toFlexibleInt
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.HomeRepository
import com.thin.app.home.HomeUiState
import com.thin.app.home.WaterBeverage
import com.thin.app.home.WaterBeverageCreateRequest
import com.thin.app.home.WaterBeverageIcon
import com.thin.app.home.WaterChangedEvent
import com.thin.app.home.WaterListPayload
import com.thin.app.home.WaterRecordPayload
import com.thin.app.home.WaterTodayPayload
import com.thin.app.home.WaterTrendPayload
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanTargetStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 解析"日期 → ml"的分组数据：支持数组与对象两种结构，
 * 无法识别的结构返回空表。
 */
internal fun parseGrouped(el: JsonElement?): Map<String, Int> {
    if (el == null || el.isJsonNull) return emptyMap()
    return when {
        // 数组：每项 { date 或 record_date, total_amount }
        el.isJsonArray -> el.asJsonArray.mapNotNull { item ->
            if (!item.isJsonObject) return@mapNotNull null
            val o = item.asJsonObject
            val date = o.str("date") ?: o.str("record_date") ?: return@mapNotNull null
            date to o.amountMl()
        }.toMap()

        // 对象：键是日期，值可能是数字，也可能是 { total_amount } 之类的对象
        el.isJsonObject -> el.asJsonObject.entrySet().mapNotNull { (key, value) ->
            when {
                value.isJsonPrimitive && key.isDateKey() ->
                    key to (value.toFlexibleDouble()?.roundToInt() ?: 0)
                value.isJsonObject -> {
                    val o = value.asJsonObject
                    val date = o.str("date") ?: o.str("record_date") ?: key.takeIf { it.isDateKey() }
                    (date?.takeIf { it.isNotBlank() } ?: return@mapNotNull null) to o.amountMl()
                }
                else -> null
            }
        }.toMap()

        else -> emptyMap()
    }
}

private fun String.isDateKey(): Boolean = length >= 8 && count { it == '-' } >= 2

private fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }

private fun JsonObject.amountMl(): Int {
    // 依次尝试可能的字段名
    for (key in listOf("total_amount", "amount", "value", "avg_amount")) {
        val n = get(key).toFlexibleDouble()
        if (n != null) return n.roundToInt()
    }
    return 0
}

internal fun weekStart(source: Calendar): Calendar {
    val result = source.clone() as Calendar
    result.firstDayOfWeek = Calendar.MONDAY
    val shift = -((result.get(Calendar.DAY_OF_WEEK) + 5) % 7)
    result.add(Calendar.DAY_OF_MONTH, shift)
    return result
}

internal fun parseDate(date: String): Calendar? {
    val p = date.split('-')
    if (p.size != 3) return null
    return Calendar.getInstance().apply {
        set(p[0].toInt(), p[1].toInt() - 1, p[2].toInt())
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}

internal fun formatDate(calendar: Calendar): String =
    String.format(
        Locale.US,
        "%04d-%02d-%02d",
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
    )

internal fun literOf(totalMl: Int): String =
    String.format(Locale.US, "%.2f", totalMl / 1000f)

/** 记录时间：先取空格/T 之后的时间段，再拆分为时、分（可选秒） */
internal fun formatRecordTime(raw: String?, showSeconds: Boolean = false): String {
    if (raw.isNullOrBlank()) return ""
    val timePart = raw.substringAfterLast(' ').substringAfterLast('T')
    val parts = timePart.split(':')
    if (parts.size >= 2) {
        val hour = parts[0].padStart(2, '0')
        val minute = parts[1].padStart(2, '0')
        return if (showSeconds) {
            val second = parts.getOrNull(2)?.takeWhile { it.isDigit() }?.padStart(2, '0') ?: "00"
            "$hour:$minute:$second"
        } else "$hour:$minute"
    }
    return raw // 格式不识别，原样返回
}

class WaterViewModel(
    internal val repository: HomeRepository = HomeRepository()
) : BaseViewModel() {
    /**
     * The single source of screen state; every change goes through update so concurrent coroutines
     * do not lose each other's edits.
     */
    internal val mutableState = MutableStateFlow(WaterUiState())
    val uiState: StateFlow<WaterUiState> = mutableState.asStateFlow()
    /**
     * Queue of success feedback waiting to be shown; the UI reads the head and acknowledges it
     * through markFeedbackShown.
     */
    internal val pendingFeedback = MutableStateFlow<List<WaterFeedback>>(emptyList())
    internal val feedback: StateFlow<List<WaterFeedback>> = pendingFeedback.asStateFlow()
    /**
     * Serializes refreshBeverages, saveBeverageOrder and createBeverage, so a refresh cannot
     * replace the list while a sort or create is still writing it.
     */
    private val beverageRequests = Mutex()

    /**
     * Removes the head only when it equals the acknowledged item, so a repeated or late call
     * leaves the next pending feedback in place.
     */
    internal fun markFeedbackShown(shown: WaterFeedback) {
        pendingFeedback.update { items ->
            if (items.firstOrNull() == shown) items.drop(1) else items
        }
    }
    /**
     * Each load stores its own value of this counter and drops its response if the counter has
     * moved on; saveWaterRecord also bumps it so an older load cannot overwrite the saved day.
     */
    private var loadGeneration = 0
    /**
     * Number of request blocks in flight; loading is shown while it is above zero.
     */
    private var activeRequests = 0
    /**
     * Runs only once, because after the first call selectedDate is non-blank. A blank date or one
     * later than today (compared as strings) falls back to today, and the screen always opens on
     * the day tab.
     */
    fun start(date: String?) {
        if (mutableState.value.selectedDate.isNotBlank()) return
        val selectedDate = date?.takeIf { it.isNotBlank() && it <= PlanMapper.todayDate() } ?: PlanMapper.todayDate()
        mutableState.update { it.copy(tab = WaterTab.DAY, selectedDate = selectedDate) }
        load()
        // The beverage list loads in its own coroutine, independent of the day data and of
        // loadGeneration.
        viewModelScope.launch { refreshBeverages() }
    }

    /**
     * Ignores ids that are not among the current shortcuts, so the recording beverage is always
     * one the user can see.
     */
    fun selectBeverage(id: String) {
        mutableState.update { state -> if (state.beverageShortcuts.any { it.id == id }) state.copy(selectedBeverageId = id) else state }
    }

    /**
     * Keeps only ids that exist in the loaded beverage list, then picks the recording beverage
     * again in case the selected one dropped out.
     */
    fun confirmBeverageSelection(ids: List<String>) {
        mutableState.update { state ->
            val known = state.beverages.map { it.id }.toSet()
            state.copy(checkedBeverageIds = ids.filter { id -> known.contains(id) }).resolveRecordingBeverage()
        }
    }

    /**
     * Returns the sorted, de-duplicated list that was stored, or null after showing an error.
     */
    suspend fun refreshBeverages(): List<WaterBeverage>? = beverageRequest {
        when (val result = repository.waterBeverages()) {
            is NetworkResult.Success -> updateBeverages(result.data.list.orEmpty())
            is NetworkResult.Failure -> null.also { showBeverageError(result.message) }
        }
    }

    /**
     * Uses request rather than beverageRequest, so it is not queued behind beverage writes; icons
     * sharing the same icon value keep only the first.
     */
    suspend fun beverageIcons(): List<WaterBeverageIcon>? = request {
        when (val result = repository.waterBeverageIcons()) {
            is NetworkResult.Success -> result.data.list.orEmpty().distinctBy { it.icon }
            is NetworkResult.Failure -> null.also { showBeverageError(result.message) }
        }
    }

    /**
     * Reloads the server list first so the new order is built from what the server holds. Draft
     * items are kept in draft order but replaced by the server copies, drafts the server no longer
     * has are dropped, and server items missing from the draft follow in server order. Example:
     * server A,B,C and draft C,X,A give C,A,B.
     */
    suspend fun saveBeverageOrder(draft: List<WaterBeverage>): List<WaterBeverage>? = beverageRequest {
        when (val durable = repository.waterBeverages()) {
            is NetworkResult.Failure -> null.also { showBeverageError(durable.message) }
            is NetworkResult.Success -> {
                // A success without a list is treated as a failure; the blank message falls
                // through to the default error text.
                val durableList = durable.data.list ?: return@beverageRequest null.also { showBeverageError("") }
                val byId = durableList.sortedWith(saveBeverageOrderSortedBy()).distinctBy { it.id }
                val durableById = byId.associateBy { it.id }
                val draftRetained = draft.mapNotNull { durableById[it.id] }
                val fullOrder = (draftRetained + byId).distinctBy { it.id }
                when (val result = repository.sortWaterBeverages(fullOrder)) {
                    is NetworkResult.Failure -> null.also { showBeverageError(result.message) }
                    is NetworkResult.Success -> updateBeverages(
                        result.data.list ?: fullOrder.mapIndexed { sortOrder, item -> item.copy(sortOrder = sortOrder) }
                    )
                }
            }
        }
    }

    /**
     * On success the created item replaces any entry with the same id, goes last, and every item
     * is renumbered 0..n-1 before storing; the Boolean tells the caller whether creation
     * succeeded.
     */
    suspend fun createBeverage(name: String, icon: String, colorHex: String): Boolean = beverageRequest {
        when (val result = repository.addWaterBeverage(WaterBeverageCreateRequest(name, icon, colorHex))) {
            is NetworkResult.Success -> {
                val updated = (mutableState.value.beverages.filterNot { it.id == result.data.id } + result.data)
                    .mapIndexed { sortOrder, item -> item.copy(sortOrder = sortOrder) }
                updateBeverages(updated); true
            }
            is NetworkResult.Failure -> { showBeverageError(result.message); false }
        }
    }

    /**
     * Sorting by sortOrder before distinctBy means the lowest-ordered copy of a duplicate id wins.
     * Checked ids that no longer exist are pruned, and the selection is resolved again.
     */
    private fun updateBeverages(items: List<WaterBeverage>): List<WaterBeverage> {
        val fresh = items.sortedWith(updateBeveragesSortedBy()).distinctBy { it.id }
        mutableState.update { state ->
            val ids = fresh.map { it.id }.toSet()
            state.copy(
                beverages = fresh,
                checkedBeverageIds = state.checkedBeverageIds.filter { ids.contains(it) }
            ).resolveRecordingBeverage()
        }
        return fresh
    }

    /**
     * Keeps the selected id while it is still a shortcut, otherwise falls back to the first
     * shortcut, or to null when there are none.
     */
    private fun WaterUiState.resolveRecordingBeverage(): WaterUiState {
        val shortcuts = beverageShortcuts
        val next = selectedBeverageId?.takeIf { id -> shortcuts.any { it.id == id } } ?: shortcuts.firstOrNull()?.id
        return copy(selectedBeverageId = next)
    }

    /**
     * A null or blank server message is replaced by the generic beverage error text.
     */
    private fun showBeverageError(message: String?) {
        showMessage(message?.takeIf { it.isNotBlank() } ?: AppContext.get().getString(R.string.water_beverage_request_failed))
    }

    private suspend fun <T> beverageRequest(block: suspend () -> T): T {
        // The lock is taken before request, so the loading counter only counts a beverage call
        // once it actually runs.
        beverageRequests.withLock {
            return request(block)
        }
    }

    /**
     * Loading is shown on the 0→1 step and hidden on the 1→0 step; the finally block decrements
     * even when the block throws or is cancelled, so the indicator cannot stick.
     */
    private suspend fun <T> request(block: suspend () -> T): T {
        activeRequests++
        if (activeRequests == 1) showLoading()
        return try { block() } finally { activeRequests--; if (activeRequests == 0) hideLoading() }
    }

    fun selectTab(tab: WaterTab) {
        val state = mutableState.value
        // A tab change is refused while a write is in flight; the selected date carries over to
        // the new tab.
        if (tab == state.tab || state.saving) return
        mutableState.update {
            it.copy(
                tab = tab
            )
        }
        load()
    }

    fun previousPeriod() = shiftPeriod(-1)

    /**
     * Only forward moves are gated by canGoNext; backward moves are limited only by the saving
     * check in shiftPeriod.
     */
    fun nextPeriod() {
        if (!mutableState.value.canGoNext) return
        shiftPeriod(1)
    }

    /**
     * The record time comes from the device clock as HH:mm:ss, formatted with Locale.US so the
     * digits are always ASCII. The date and beverage are read from the state at the moment of the
     * call.
     */
    fun addWater(amount: Int) {
        if (amount <= 0 || mutableState.value.saving) return
        val state = mutableState.value
        val now = Calendar.getInstance()
        val recordTime = String.format(
            Locale.US,
            "%02d:%02d:%02d",
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE),
            now.get(Calendar.SECOND)
        )
        saveWaterRecord(
            date = state.selectedDate,
            error = R.string.water_add_failed,
            showSuccessFeedback = true,
            save = { repository.addWater(amount, state.selectedDate, recordTime, state.selectedBeverageId.orEmpty()) }
        )
    }

    /**
     * Adds exactly the amount still missing: with a goal of 2000 and 1500 drunk, it adds 500; at
     * or past the goal it only shows a message.
     */
    fun fillUp() {
        val remainMl = mutableState.value.remainMl
        if (remainMl <= 0) {
            showMessage(AppContext.get().getString(R.string.water_already_full))
            return
        }
        addWater(remainMl)
    }

    fun deleteWater(recordId: String) {
        if (recordId.isBlank() || mutableState.value.saving) return
        // Set before launching so that a second tap is rejected by the saving check.
        mutableState.update { it.copy(saving = true) }
        viewModelScope.launch {
            when (val result = request { deleteWaterResult(repository, recordId) }) {
                is NetworkResult.Success -> { EventBusExtend.postToBus(WaterChangedEvent()); load(keepSaving = false) }
                is NetworkResult.Failure -> {
                    mutableState.update { it.copy(saving = false) }
                    showMessage(result.message.ifBlank { AppContext.get().getString(R.string.water_delete_failed) })
                }
            }
        }
    }

    /**
     * Amounts must fall within MIN_CUSTOM_ML..MAX_CUSTOM_ML, which is 1..5000 ml; a null
     * beverageId goes to the repository as blank text, which keeps the record's beverage.
     */
    fun editWater(recordId: String, amount: Int, beverageId: String? = null) {
        if (recordId.isBlank() || amount !in MIN_CUSTOM_ML..MAX_CUSTOM_ML || mutableState.value.saving) return
        saveWaterRecord(
            date = mutableState.value.selectedDate,
            error = R.string.water_edit_failed,
            showSuccessFeedback = false,
            save = { repository.editWater(recordId, amount, beverageId.orEmpty()) }
        )
    }

    /**
     * Shared write path for add and edit: it bumps loadGeneration to cancel any pending load,
     * holds saving for the whole write, then refreshes the day.
     */
    private fun saveWaterRecord(
        date: String,
        error: Int,
        showSuccessFeedback: Boolean,
        save: suspend () -> NetworkResult<Unit>
    ) {
        if (date.isBlank()) return
        loadGeneration++
        mutableState.update { it.copy(saving = true) }
        viewModelScope.launch {
            request { saveWaterRecordResult(showSuccessFeedback, date, save, error) }
        }
    }

    // Consecutive days ending at [date] that met the goal, counting [date] itself as met;
    // walks back one month of records at a time. Null when the date is invalid or a request fails.
    internal suspend fun goalStreak(date: String, goal: Int): Int? {
        val day = parseDate(date) ?: return null
        // The streak starts at 1 for the given date, so the walk begins from the day before.
        day.add(Calendar.DAY_OF_MONTH, -1)
        var streak = 1
        while (true) {
            // The first seven characters of the formatted date act as a month key; the inner loop
            // stays within that month and the outer loop fetches the next earlier one.
            val month = formatDate(day).take(7)
            val result = repository.waterList("month", formatDate(day))
            if (result !is NetworkResult.Success) return null
            val amounts = amountByDate(result.data)
            // Each month is judged against its own server target when that target is positive,
            // otherwise against the current goal.
            val target = result.data.targetAmount.toFlexibleInt()?.takeIf { it > 0 } ?: goal
            while (formatDate(day).startsWith(month)) {
                // A day with no record counts as 0. Example: given the 3rd, where the 2nd and 1st
                // met the target and the last day of the previous month did not, the result is 3.
                if ((amounts[formatDate(day)] ?: 0) < target) return streak
                streak++
                day.add(Calendar.DAY_OF_MONTH, -1)
            }
        }
    }

    fun updateGoal(goalMl: Int) {
        // Only positive goals are sent; the server's rounded waterTarget, when positive, becomes
        // the goal stored both in PlanTargetStore and in the screen state.
        if (goalMl <= 0 || mutableState.value.saving) return
        mutableState.update { it.copy(saving = true) }
        viewModelScope.launch {
            when (val result = request { updateGoalResult(goalMl) }) {
                is NetworkResult.Success -> {
                    EventBusExtend.postToBus(WaterChangedEvent())
                    result.data.waterTarget?.roundToInt()?.takeIf { it > 0 }?.let { mutableGoal ->
                        val context = AppContext.get()
                        PlanTargetStore.save(context, PlanTargetStore.resolve(context).copy(waterMl = mutableGoal))
                        mutableState.update { it.copy(goalMl = mutableGoal) }
                    }
                    // Reloads even when the response has no usable target, and this is also what
                    // clears the saving flag.
                    load(keepSaving = false)
                }
                is NetworkResult.Failure -> {
                    mutableState.update { it.copy(saving = false) }
                    showMessage(result.message.ifBlank { AppContext.get().getString(R.string.water_goal_failed) })
                }
            }
        }
    }

    /**
     * Moves the selected date back or forward by one day, seven days or one month depending on the
     * tab. A move into a future day, a future week or a future month is refused.
     */
    private fun shiftPeriod(direction: Int) {
        val state = mutableState.value
        if (state.saving) return
        val selectedDate = parseDate(state.selectedDate) ?: return
        when (state.tab) {
            WaterTab.DAY -> selectedDate.add(Calendar.DAY_OF_MONTH, direction)
            WaterTab.WEEK -> selectedDate.add(Calendar.DAY_OF_MONTH, 7 * direction)
            // Calendar clamps to the target month's length, so stepping from the 31st into a
            // 30-day month lands on the 30th.
            WaterTab.MONTH -> selectedDate.add(Calendar.MONTH, direction)
        }
        val candidate = formatDate(selectedDate)
        val today = PlanMapper.todayDate()
        if (candidate > today && state.tab == WaterTab.DAY) return
        // Weeks are compared by their start dates, so moving into the current week is allowed even
        // when the same weekday is still ahead.
        if (state.tab == WaterTab.WEEK && formatDate(weekStart(selectedDate)) > formatDate(weekStart(Calendar.getInstance()))) return
        if (state.tab == WaterTab.MONTH) {
            val now = Calendar.getInstance()
            if (selectedDate.get(Calendar.YEAR) > now.get(Calendar.YEAR) ||
                (selectedDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                    selectedDate.get(Calendar.MONTH) > now.get(Calendar.MONTH))
            ) return
        }
        // A date allowed in the current week or month may still lie after today, so it is clamped
        // to today.
        mutableState.update { it.copy(selectedDate = minOf(candidate, today)) }
        load()
    }

    internal fun load(keepSaving: Boolean = false) {
        val state = mutableState.value
        // Tab and date are read here, at call time; the new generation cancels every earlier load.
        val generation = ++loadGeneration
        if (state.tab == WaterTab.DAY) loadDay(state.selectedDate, keepSaving, generation)
        else loadStats(state.tab, state.selectedDate, keepSaving, generation)
    }

    private fun loadDay(date: String, keepSaving: Boolean, generation: Int) {
        viewModelScope.launch {
            when (val result = request { loadDayResult(repository, date) }) {
                is NetworkResult.Success -> {
                    // A newer load or a save started since this call; its result would be stale.
                    if (generation != loadGeneration) return@launch
                    updateDay(date, result.data, keepSaving)
                }

                is NetworkResult.Failure -> {
                    if (generation != loadGeneration) return@launch
                    // On failure the day shows zero intake against the plan goal, so the screen
                    // still renders; a server message is shown only when it is non-blank.
                    val fallback = HomeUiState.fromPlan().waterGoalMl
                    mutableState.update {
                        it.copy(
                            dateLabel = dayLabel(date),
                            loaded = true,
                            canGoNext = date < PlanMapper.todayDate(),
                            totalMl = 0,
                            remainMl = fallback,
                            goalMl = fallback,
                            records = emptyList(),
                            saving = false
                        )
                    }
                    result.message?.takeIf { it.isNotBlank() }?.let { showMessage(it) }
                }
            }
        }
    }

    private fun loadStats(tab: WaterTab, date: String, keepSaving: Boolean, generation: Int) {
        // The repository is asked for a week or a month period; stats never request day data.
        val unit = if (tab == WaterTab.WEEK) "week" else "month"
        viewModelScope.launch {
            when (val result = request { loadStatsResult(repository, unit, date) }) {
                is NetworkResult.Success -> {
                    if (generation != loadGeneration) return@launch
                    val payload = result.data
                    val range = statsRange(tab, date, payload)
                    val fallback = HomeUiState.fromPlan().waterGoalMl
                    // Goal preference: the server target when positive, then the goal already on
                    // screen, then the plan goal.
                    val goalMl = payload.targetAmount.toFlexibleInt()?.takeIf { it > 0 } ?: currentGoal(fallback)
                    mutableState.update { state ->
                        val bars = barsOf(payload, range, tab)
                        // The server total is preferred; without it the total is the sum of the
                        // chart bars.
                        val totalMl = payload.totalAmount.toFlexibleInt() ?: bars.sumOf(WaterChartBar::amountMl)
                        state.copy(
                            dateLabel = if (tab == WaterTab.WEEK) weekLabel(range) else monthLabel(date),
                            loaded = true,
                            canGoNext = canGoNextStats(tab, date),
                            goalMl = goalMl,
                            chartBars = bars,
                            averageMl = payload.avgDailyAmount.toFlexibleInt()
                                ?: payload.avgAmount.toFlexibleInt()
                                ?: payload.average.toFlexibleInt()
                                ?: if (bars.isEmpty()) 0 else (totalMl.toFloat() / bars.size).roundToInt(),
                            achievedDays = bars.count { it.amountMl >= goalMl },
                            totalLiter = literOf(totalMl),
                            saving = keepSaving && state.saving
                        )
                    }
                }

                is NetworkResult.Failure -> {
                    if (generation != loadGeneration) return@launch
                    // On failure the chart still shows one zero bar per day of the period; goal
                    // and total keep their previous values.
                    val range = if (tab == WaterTab.WEEK) weekRange(date) else monthRange(date)
                    mutableState.update {
                        it.copy(
                            dateLabel = if (tab == WaterTab.WEEK) weekLabel(range) else monthLabel(date),
                            loaded = true,
                            canGoNext = canGoNextStats(tab, date),
                            chartBars = range.map { WaterChartBar(labelOf(it, tab), 0, it) },
                            averageMl = 0,
                            achievedDays = 0,
                            totalLiter = literOf(0),
                            saving = false
                        )
                    }
                    result.message?.takeIf { it.isNotBlank() }?.let { showMessage(it) }
                }
            }
        }
    }

    /**
     * Returns the on-screen goal when it is positive, otherwise the given fallback.
     */
    private fun currentGoal(fallbackGoalMl: Int): Int {
        mutableState.value.goalMl.takeIf { it > 0 }?.let { return it }
        return fallbackGoalMl
    }

    internal fun updateDay(date: String, payload: WaterTodayPayload, keepSaving: Boolean) {
        val fallbackGoal = HomeUiState.fromPlan().waterGoalMl
        mutableState.update {
            // Totals are rounded to whole ml, and missing values count as 0; a non-positive target
            // falls back to the plan goal.
            val totalMl = payload.totalAmount?.roundToInt() ?: 0
            val goalMl = payload.targetAmount?.roundToInt()?.takeIf { value -> value > 0 } ?: fallbackGoal
            it.copy(
                dateLabel = dayLabel(date),
                loaded = true,
                canGoNext = date < PlanMapper.todayDate(),
                totalMl = totalMl,
                remainMl = remainOf(payload, fallbackGoal),
                goalMl = goalMl,
                records = recordsOf(payload),
                saving = keepSaving && it.saving
            )
        }
    }

    /**
     * The server's remaining amount wins when present; otherwise goal minus total is used. Both
     * are clamped at 0, so a goal of 2000 with 2300 drunk gives 0.
     */
    private fun remainOf(payload: WaterTodayPayload, fallbackGoalMl: Int): Int {
        payload.remainingAmount?.let { return it.roundToInt().coerceAtLeast(0) }
        val goal = payload.targetAmount?.roundToInt()?.takeIf { it > 0 } ?: fallbackGoalMl
        val total = payload.totalAmount?.roundToInt() ?: 0
        return (goal - total).coerceAtLeast(0)
    }

    /**
     * Records are sorted newest first by record date, then record time, then creation time, all
     * compared as strings.
     */
    private fun recordsOf(payload: WaterTodayPayload): List<WaterRecord> {
        val beverageName = AppContext.get().getString(R.string.water_beverage_plain)
        return payload.records.orEmpty()
            .sortedWith(thenByDescendingId(thenByDescendingCreatedAt(recordTimeDescending())))
            .mapNotNull { record ->
                val id = record.id?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                WaterRecord(
                    id = id,
                    name = record.beverageName?.trim()?.takeIf { it.isNotEmpty() } ?: beverageName,
                    timeLabel = formatRecordTime(record.recordTime?.takeIf { it.isNotBlank() } ?: record.createdAt),
                    amountMl = record.amount.toFlexibleInt() ?: 0,
                    beverageId = record.beverageId,
                    iconUrl = record.beverageIconUrl,
                    colorHex = record.beverageColorHex
                )
            }
    }

    /**
     * The server's startDate, when present, anchors the range; otherwise the requested date does.
     */
    private fun statsRange(tab: WaterTab, date: String, payload: WaterListPayload): List<String> {
        val anchor = payload.startDate?.trim().orEmpty().ifBlank { date }
        return if (tab == WaterTab.WEEK) weekRange(anchor) else monthRange(anchor)
    }

    /**
     * Emits one bar per day in the range, in range order; days without data get 0.
     */
    private fun barsOf(payload: WaterListPayload, range: List<String>, tab: WaterTab): List<WaterChartBar> {
        val byDate = amountByDate(payload)
        return range.map { date -> WaterChartBar(labelOf(date, tab), byDate[date] ?: 0, date) }
    }

    /**
     * Uses the first non-empty source among three: grouped totals, then trend items, then raw
     * records summed per day. For trend items, a repeated date keeps its last amount.
     */
    private fun amountByDate(payload: WaterListPayload): Map<String, Int> {
        parseGrouped(payload.groupedByDate).takeIf { it.isNotEmpty() }?.let { return it }
        payload.trendData.orEmpty().mapNotNull { item ->
            item.date.orEmpty().takeIf { it.isNotBlank() }?.let { it to amountOf(item) }
        }.toMap().takeIf { it.isNotEmpty() }?.let { return it }
        // A record's date comes from recordDate, or else from date; records with neither are left
        // out.
        return payload.records.orEmpty()
            .groupBy { it.recordDate.orEmpty().ifBlank { it.date.orEmpty() } }
            .filterKeys { it.isNotBlank() }
            .mapValues { (_, records) -> records.sumOf { it.amount.toFlexibleInt() ?: 0 } }
    }

    /**
     * Takes the first of amount, totalAmount and value that converts to an Int, else 0.
     */
    private fun amountOf(item: WaterTrendPayload): Int =
        item.amount.toFlexibleInt() ?: item.totalAmount.toFlexibleInt() ?: item.value.toFlexibleInt() ?: 0

    private fun labelOf(date: String, tab: WaterTab): String {
        val value = parseDate(date) ?: return ""
        if (tab == WaterTab.WEEK) return weekDayLabel(value.get(Calendar.DAY_OF_WEEK))
        val day = value.get(Calendar.DAY_OF_MONTH)
        // Month bars get a label only on days 4, 11, 18 and 25 (day % 7 == 4); every other day
        // gets an empty label.
        return if (day % 7 == 4) AppContext.get().getString(R.string.water_month_axis, value.get(Calendar.MONTH) + 1, day) else ""
    }

    /**
     * Any value other than Monday to Saturday maps to the Sunday label.
     */
    private fun weekDayLabel(dayOfWeek: Int): String = AppContext.get().getString(when (dayOfWeek) {
        Calendar.MONDAY -> R.string.water_week_mon; Calendar.TUESDAY -> R.string.water_week_tue
        Calendar.WEDNESDAY -> R.string.water_week_wed; Calendar.THURSDAY -> R.string.water_week_thu
        Calendar.FRIDAY -> R.string.water_week_fri; Calendar.SATURDAY -> R.string.water_week_sat
        else -> R.string.water_week_sun
    })

    /**
     * Today gets its own label string; a date that cannot be parsed is returned as given.
     */
    private fun dayLabel(date: String): String {
        val value = parseDate(date) ?: return date
        val month = value.get(Calendar.MONTH) + 1
        val day = value.get(Calendar.DAY_OF_MONTH)
        val context = AppContext.get()
        return if (date == PlanMapper.todayDate()) context.getString(R.string.water_today_date, month, day)
        else context.getString(R.string.water_date, month, day)
    }

    /**
     * The label spans the first and last dates of the range; an empty or unparseable range gives
     * an empty string.
     */
    private fun weekLabel(range: List<String>): String {
        val start = parseDate(range.firstOrNull() ?: return "") ?: return ""
        val end = parseDate(range.lastOrNull() ?: return "") ?: return ""
        return AppContext.get().getString(
            R.string.water_week_range,
            start.get(Calendar.MONTH) + 1,
            start.get(Calendar.DAY_OF_MONTH),
            end.get(Calendar.MONTH) + 1,
            end.get(Calendar.DAY_OF_MONTH)
        )
    }

    private fun monthLabel(date: String): String {
        val value = parseDate(date) ?: return date
        return AppContext.get().getString(R.string.water_month, value.get(Calendar.YEAR), value.get(Calendar.MONTH) + 1)
    }

    /**
     * Week: true when the week start of the date comes before that of the current week. Month:
     * true when the year and month come before the current ones; an unparseable date gives false.
     */
    private fun canGoNextStats(tab: WaterTab, date: String): Boolean {
        val value = parseDate(date) ?: return false
        val now = Calendar.getInstance()
        return if (tab == WaterTab.WEEK) formatDate(weekStart(value)) < formatDate(weekStart(now))
        else value.get(Calendar.YEAR) < now.get(Calendar.YEAR) ||
            (value.get(Calendar.YEAR) == now.get(Calendar.YEAR) && value.get(Calendar.MONTH) < now.get(Calendar.MONTH))
    }

    /**
     * An unparseable date falls back to the current week. Each day is offset from a clone, so the
     * start itself is never changed.
     */
    private fun weekRange(date: String): List<String> {
        val selectedDate = parseDate(date) ?: Calendar.getInstance()
        val start = weekStart(selectedDate)
        return (0 until 7).map { offset ->
            val day = start.clone() as Calendar
            day.add(Calendar.DAY_OF_MONTH, offset)
            formatDate(day)
        }
    }

    /**
     * An unparseable date falls back to the current month. getActualMaximum yields 28 to 31, so
     * every calendar day is included.
     */
    private fun monthRange(date: String): List<String> {
        val selectedDate = parseDate(date) ?: Calendar.getInstance()
        selectedDate.set(Calendar.DAY_OF_MONTH, 1)
        val days = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (1..days).map { dayNumber ->
            val day = selectedDate.clone() as Calendar
            day.set(Calendar.DAY_OF_MONTH, dayNumber)
            formatDate(day)
        }
    }

    /**
     * MAX_CUSTOM_ML equals MAX_GOAL_ML, so editWater accepts 1..5000 ml and changing the goal
     * ceiling also moves the edit ceiling.
     */
    companion object {
        const val MIN_GOAL_ML = 500
        const val MAX_GOAL_ML = 5_000
        const val MIN_CUSTOM_ML = 1
        const val MAX_CUSTOM_ML = MAX_GOAL_ML
    }
}
