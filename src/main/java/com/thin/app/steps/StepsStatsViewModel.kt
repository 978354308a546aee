/*
 * Holds the state of a step-statistics screen and reloads it whenever the tab or the selected date
 * changes. Every public entry point changes the tab or the date in the state flow and then calls
 * load, which launches a coroutine, asks the repository for that period and writes the result
 * back. Dates are kept as zero-padded "yyyy-MM-dd" strings, so plain string comparison matches
 * date order and is used to clamp every selection to today. start has to run first, because it
 * sets the initial date, and it does nothing once a date is set.
 */
package com.thin.app.steps

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.thin.app.core.common.AppContext
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.plan.PlanMapper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StepsStatsViewModel(
    private val repository: StepsStatsRepository = StepsStatsRepository(AppContext.get())
) : BaseViewModel() {
    private val mutableState = MutableStateFlow(
        StepsStatsUiState(
            targetSteps = repository.dailyTargetSteps()
        )
    )
    val uiState = mutableState.asStateFlow()
    /**
     * The formatter is strict, so a string naming a non-existent day fails to parse and parse
     * returns null rather than rolling over into the next month.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }

    // Incremented on every load so that results of outdated requests are dropped.
    private var generation = 0

    fun start(date: String?) {
        // This returns early when a date is already selected, so calling start again keeps the
        // user's current selection.
        mutableState.value.takeUnless { it.selectedDate.isNotBlank() } ?: return
        val today = PlanMapper.todayDate()
        mutableState.update {
            it.copy(
                selectedDate = date?.takeIf { value -> value.isNotBlank() && value <= today } ?: today
            )
        }
        load()
    }

    fun selectTab(tab: StepsStatsTab) {
        if (tab == mutableState.value.tab) return
        mutableState.update { it.copy(tab = tab) }
        load()
    }

    fun selectDate(date: String) {
        // Because the strings are zero-padded ISO dates, coerceAtMost clamps any future date to
        // today.
        val selected = date.coerceAtMost(PlanMapper.todayDate())
        if (selected == mutableState.value.selectedDate) return
        mutableState.update { it.copy(selectedDate = selected) }
        load()
    }

    fun previousPeriod() = shift(-1)

    fun nextPeriod() {
        // canGoNext is only recomputed when a load finishes, so during a load the value from the
        // previous period applies.
        if (mutableState.value.canGoNext) shift(1)
    }

    fun refresh() = load()

    internal fun estimate() = repository.estimate()

    internal suspend fun saveDay(date: String, steps: Long, minutes: Int) {
        repository.saveDay(date, steps, minutes)
        // The reload makes the saved day show up in the current totals.
        refresh()
    }

    private fun shift(direction: Int) {
        val state = mutableState.value
        val calendar = parse(state.selectedDate) ?: return
        when (state.tab) {
            StepsStatsTab.DAY -> calendar.add(Calendar.DATE, direction)
            StepsStatsTab.WEEK -> calendar.add(Calendar.DATE, 7 * direction)
            StepsStatsTab.MONTH -> calendar.add(Calendar.MONTH, direction)
            StepsStatsTab.YEAR -> calendar.add(Calendar.YEAR, direction)
        }
        // Moving forward can land past today, for example on a day tab showing yesterday plus
        // seven, so the result is clamped before canSelect checks that its period has started.
        val selected = format(calendar).coerceAtMost(PlanMapper.todayDate())
        if (direction > 0 && !canSelect(state.tab, selected)) return
        mutableState.update { it.copy(selectedDate = selected) }
        load()
    }

    private fun load() {
        val state = mutableState.value
        // Each load takes a new token, and the coroutine compares it before writing. Clearing
        // loadedDate marks the visible numbers as not belonging to the new selection.
        val token = ++generation
        mutableState.update { it.copy(loading = true, loadedDate = "") }
        viewModelScope.launch {
            // On API levels below 34 the repository is always told that Health Connect is
            // unavailable, whatever permissions are granted.
            val healthConnectAvailable = Build.VERSION.SDK_INT >= 34 &&
                ContextCompat.checkSelfPermission(
                    AppContext.get(),
                    "android.permission.health.READ_STEPS"
                ) == PackageManager.PERMISSION_GRANTED
            // Any failure becomes null. The earlier statistics then stay on screen and only the
            // loading flag and canGoNext change.
            val result = runCatching {
                repository.load(state.tab, state.selectedDate, healthConnectAvailable)
            }.getOrNull()
            // A newer load has started since this one, so its result would overwrite fresher state
            // and is dropped.
            if (token != generation) return@launch
            mutableState.update { current ->
                if (result == null) {
                    current.copy(
                        loading = false,
                        canGoNext = canGoNext(current.tab, current.selectedDate)
                    )
                } else {
                    current.copy(
                        loadedDate = state.selectedDate,
                        loading = false,
                        dateLabel = dateLabel(current.tab, result),
                        canGoNext = canGoNext(current.tab, current.selectedDate),
                        totalSteps = result.totalSteps,
                        averageSteps = result.averageSteps,
                        achieved = result.achieved,
                        achievedTotal = result.achievedTotal,
                        points = result.points,
                        targetSteps = result.targetSteps,
                        distanceKm = result.distanceKm,
                        calories = result.calories,
                        durationMinutes = result.durationMinutes
                    )
                }
            }
        }
    }

    /**
     * The label comes from the range the repository returned. If a date in it fails to parse, the
     * raw string is shown instead.
     */
    private fun dateLabel(tab: StepsStatsTab, result: StepsStatsResult): String = when (tab) {
        StepsStatsTab.DAY -> parse(result.startDate)?.let {
            SimpleDateFormat("EEE  yyyy年M月d日", Locale.CHINA).format(it.time)
        } ?: result.startDate

        StepsStatsTab.WEEK -> {
            val start = parse(result.startDate) ?: return result.startDate
            val end = parse(result.endDate) ?: return result.endDate
            String.format(
                Locale.CHINA,
                "%d月%d日-%d月%d日",
                start[Calendar.MONTH] + 1,
                start[Calendar.DAY_OF_MONTH],
                end[Calendar.MONTH] + 1,
                end[Calendar.DAY_OF_MONTH]
            )
        }

        StepsStatsTab.MONTH -> {
            val month = parse(result.startDate) ?: return result.startDate
            String.format(
                Locale.CHINA,
                "%d年%02d月",
                month[Calendar.YEAR],
                month[Calendar.MONTH] + 1
            )
        }

        StepsStatsTab.YEAR -> {
            val year = parse(result.startDate) ?: return result.startDate
            String.format(Locale.CHINA, "%d年", year[Calendar.YEAR])
        }
    }

    /**
     * Going forward is allowed only when the selected period is strictly earlier than the one
     * containing today.
     */
    private fun canGoNext(tab: StepsStatsTab, selectedDate: String): Boolean {
        val selected = parse(selectedDate) ?: return false
        val today = Calendar.getInstance()
        return when (tab) {
            StepsStatsTab.DAY -> selectedDate < PlanMapper.todayDate()
            StepsStatsTab.WEEK -> weekStart(selected) < weekStart(today)
            StepsStatsTab.MONTH -> selected[Calendar.YEAR] < today[Calendar.YEAR] ||
                selected[Calendar.YEAR] == today[Calendar.YEAR] &&
                selected[Calendar.MONTH] < today[Calendar.MONTH]

            StepsStatsTab.YEAR -> selected[Calendar.YEAR] < today[Calendar.YEAR]
        }
    }

    /**
     * Unlike canGoNext this comparison is inclusive, so the period containing today can still be
     * selected.
     */
    private fun canSelect(tab: StepsStatsTab, date: String): Boolean {
        val selected = parse(date) ?: return false
        val today = Calendar.getInstance()
        return when (tab) {
            StepsStatsTab.DAY -> date <= PlanMapper.todayDate()
            StepsStatsTab.WEEK -> weekStart(selected) <= weekStart(today)
            StepsStatsTab.MONTH -> selected[Calendar.YEAR] < today[Calendar.YEAR] ||
                selected[Calendar.YEAR] == today[Calendar.YEAR] &&
                selected[Calendar.MONTH] <= today[Calendar.MONTH]

            StepsStatsTab.YEAR -> selected[Calendar.YEAR] <= today[Calendar.YEAR]
        }
    }

    // Weeks start on Monday.
    private fun weekStart(value: Calendar): String {
        val copy = value.clone() as Calendar
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Monday gives (2+5)%7 = 0, Sunday gives
        // (1+5)%7 = 6 and Saturday gives (7+5)%7 = 5, the number of days back to Monday.
        val offset = (copy[Calendar.DAY_OF_WEEK] + 5) % 7
        copy.add(Calendar.DATE, -offset)
        // Returning a formatted string lets callers compare weeks as strings.
        return format(copy)
    }

    /**
     * A null from parse and a ParseException are both turned into a null result.
     */
    private fun parse(value: String): Calendar? = runCatching {
        Calendar.getInstance().apply { time = format.parse(value)!! }
    }.getOrNull()

    private fun format(value: Calendar): String = format.format(value.time)
}
