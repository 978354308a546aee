/*
 * Loads diet statistics for one chosen day, week, month or year and exposes them to the screen as
 * a single immutable state flow. The public actions (start, selectTab, selectDate, previousPeriod,
 * nextPeriod) change the tab or date in state first and then call load, which reads that state,
 * asks the repository for the period and folds the answer back in through applyPayload or the
 * failure branch. The selected date never passes today, and the next-period arrow is allowed only
 * while the selected period ends before the current one.
 */
package com.thin.app.nutrition

import androidx.lifecycle.viewModelScope
import com.thin.app.calorie.CalorieStatsTab
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.DietStatsNutritionItemPayload
import com.thin.app.home.DietStatsPayload
import com.thin.app.home.HomeRepository
import com.thin.app.plan.PlanMapper
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NutritionStatsViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : BaseViewModel() {
    private val mutableState = MutableStateFlow(NutritionStatsUiState())
    val uiState: StateFlow<NutritionStatsUiState> = mutableState.asStateFlow()
    /**
     * Counter read and bumped only inside load. Each request compares its own copy with this
     * value, so only the newest request may write state.
     */
    private var loadGeneration = 0

    fun start(date: String?) {
        // A blank or future date falls back to today. Dates are compared as strings, which orders
        // them correctly only in the zero-padded year-month-day form that formatDate produces.
        val selected = date?.takeIf { it.isNotBlank() && it <= PlanMapper.todayDate() } ?: PlanMapper.todayDate()
        mutableState.update { it.copy(selectedDate = selected) }
        load()
    }

    fun selectTab(tab: CalorieStatsTab) {
        // Picking the tab already shown does nothing, so no duplicate request is sent.
        if (tab == mutableState.value.tab) return
        mutableState.update { it.copy(tab = tab) }
        load()
    }

    fun selectDate(date: String) {
        // A future date is clamped to today. If the clamped date equals the current one, nothing
        // is reloaded.
        val selected = minOf(date, PlanMapper.todayDate())
        if (selected == mutableState.value.selectedDate) return
        mutableState.update { it.copy(selectedDate = selected) }
        load()
    }

    fun previousPeriod() = shiftPeriod(-1)
    fun nextPeriod() {
        if (mutableState.value.canGoNext) shiftPeriod(1)
    }

    /**
     * previousPeriod reaches here without a check. nextPeriod only comes here while canGoNext is
     * true.
     */
    private fun shiftPeriod(step: Int) {
        val current = mutableState.value
        val day = parseDate(current.selectedDate) ?: return
        when (current.tab) {
            CalorieStatsTab.DAY -> day.add(GregorianCalendar.DAY_OF_MONTH, step)
            CalorieStatsTab.WEEK -> day.add(GregorianCalendar.DAY_OF_MONTH, step * 7)
            // Calendar.add keeps the day inside the new month, so 2024-01-31 plus one month gives
            // 2024-02-29.
            CalorieStatsTab.MONTH -> day.add(GregorianCalendar.MONTH, step)
            CalorieStatsTab.YEAR -> day.add(GregorianCalendar.YEAR, step)
        }
        val next = formatDate(day)
        // canSelect rejects a date whose period lies after today's period. A date inside the
        // current period passes and is then clamped to today. For example, with today Wednesday
        // 2024-05-15 and the week tab on Friday 2024-05-10, one step gives 2024-05-17. That date
        // falls in the week starting 2024-05-13, so it is allowed and stored as 2024-05-15.
        if (!canSelect(current.tab, next)) return
        mutableState.update { it.copy(selectedDate = minOf(next, PlanMapper.todayDate())) }
        load()
    }

    private fun load() {
        // Each request gets a generation number; responses of older requests
        // are dropped so they cannot overwrite the latest tab or date choice.
        val request = mutableState.value
        val generation = loadGeneration + 1
        loadGeneration = generation
        viewModelScope.launch {
            when (val result = repository.dietStats(request.tab.apiValue, request.selectedDate)) {
                is NetworkResult.Success -> {
                    if (generation != loadGeneration) return@launch
                    applyPayload(result.data)
                }
                is NetworkResult.Failure -> {
                    if (generation != loadGeneration) return@launch
                    // Stale numbers must not remain under a new period label
                    // if this request fails.
                    mutableState.update { current ->
                        current.copy(
                            dateLabel = dateLabel(current.tab, current.selectedDate, null),
                            canGoNext = canGoNext(current.tab, current.selectedDate),
                            totalCalories = 0,
                            macros = emptyMacros(),
                            micros = emptyList(),
                        )
                    }
                    // A blank failure message shows nothing; the cleared numbers remain.
                    if (result.message.isNotBlank()) showMessage(result.message)
                }
            }
        }
    }

    private fun applyPayload(payload: DietStatsPayload) {
        val summary = payload.nutritionSummary
        // The label and the next-arrow flag are rebuilt from the state current at apply time.
        // Because of the generation check, that state matches the request's tab and date.
        mutableState.update { current ->
            val macros = nutritionMacros(
                current.tab,
                listOf(
                    "carbohydrates" to summary?.carbohydrates,
                    "fat" to summary?.fat,
                    "protein" to summary?.protein,
                ),
            )
            current.copy(
                dateLabel = dateLabel(current.tab, current.selectedDate, payload),
                canGoNext = canGoNext(current.tab, current.selectedDate),
                totalCalories = payload.totalCalories?.roundToInt() ?: 0,
                macros = macros,
                micros = listOfNotNull(
                    micronutrientOf("calcium", summary?.calcium),
                    micronutrientOf("iron", summary?.iron),
                    micronutrientOf("vitamin_c", summary?.vitaminC),
                    micronutrientOf("vitamin_b", summary?.vitaminB),
                ),
            )
        }
    }

    /**
     * Negative percents become 0. The item is left out entirely (null) only when both its value
     * and its percent are zero or below, so the list can hold from zero to four entries.
     */
    private fun micronutrientOf(type: String, item: DietStatsNutritionItemPayload?): NutritionMicronutrientItem? {
        val percent = item?.percent?.roundToInt()?.coerceAtLeast(0) ?: 0
        val value = item?.value ?: 0.0
        if (value <= 0.0 && percent <= 0) return null
        return NutritionMicronutrientItem(type = type, percent = percent)
    }

    private fun dateLabel(tab: CalorieStatsTab, date: String, payload: DietStatsPayload?): String {
        // An unparsable date is shown as the raw string.
        val calendar = parseDate(date) ?: return date
        return when (tab) {
            CalorieStatsTab.DAY -> String.format(Locale.CHINA, "%s  %d年%d月%d日", weekdayLabel(calendar), calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1, calendar.get(GregorianCalendar.DAY_OF_MONTH))
            CalorieStatsTab.WEEK -> {
                // The week range comes from the payload's start and end dates when they parse.
                // Otherwise it is the Monday of the selected week through the following Sunday. On
                // failure, payload is null, so the local range is always used.
                val start = parseDate(payload?.startDate.orEmpty()) ?: weekStart(calendar)
                val end = parseDate(payload?.endDate.orEmpty()) ?: (start.clone() as Calendar).apply { add(GregorianCalendar.DAY_OF_MONTH, 6) }
                String.format(Locale.CHINA, "%d月%d日-%d月%d日", start.get(GregorianCalendar.MONTH) + 1, start.get(GregorianCalendar.DAY_OF_MONTH), end.get(GregorianCalendar.MONTH) + 1, end.get(GregorianCalendar.DAY_OF_MONTH))
            }
            CalorieStatsTab.MONTH -> String.format(Locale.CHINA, "%d年%02d月", calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1)
            CalorieStatsTab.YEAR -> String.format(Locale.CHINA, "%d年", calendar.get(GregorianCalendar.YEAR))
        }
    }

    /**
     * This test is strict, so the arrow is off while today's period is selected. canSelect below
     * uses the inclusive form of the same tests.
     */
    private fun canGoNext(tab: CalorieStatsTab, date: String): Boolean {
        val selected = parseDate(date) ?: return false
        val today = GregorianCalendar.getInstance()
        return when (tab) {
            CalorieStatsTab.DAY -> date < PlanMapper.todayDate()
            CalorieStatsTab.WEEK -> formatDate(weekStart(selected)) < formatDate(weekStart(today))
            CalorieStatsTab.MONTH -> selected.get(GregorianCalendar.YEAR) < today.get(GregorianCalendar.YEAR) || (selected.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) && selected.get(GregorianCalendar.MONTH) < today.get(GregorianCalendar.MONTH))
            CalorieStatsTab.YEAR -> selected.get(GregorianCalendar.YEAR) < today.get(GregorianCalendar.YEAR)
        }
    }

    private fun canSelect(tab: CalorieStatsTab, date: String): Boolean {
        val selected = parseDate(date) ?: return false
        val today = GregorianCalendar.getInstance()
        return when (tab) {
            CalorieStatsTab.DAY -> date <= PlanMapper.todayDate()
            CalorieStatsTab.WEEK -> formatDate(weekStart(selected)) <= formatDate(weekStart(today))
            CalorieStatsTab.MONTH -> selected.get(GregorianCalendar.YEAR) < today.get(GregorianCalendar.YEAR) || (selected.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) && selected.get(GregorianCalendar.MONTH) <= today.get(GregorianCalendar.MONTH))
            CalorieStatsTab.YEAR -> selected.get(GregorianCalendar.YEAR) <= today.get(GregorianCalendar.YEAR)
        }
    }

    private companion object {
        /**
         * Gives the three macro rows, all zero, in the same order applyPayload builds them, so the
         * screen keeps its rows after a failed load.
         */
        fun emptyMacros(): List<NutritionMacroItem> = listOf("carbohydrates", "fat", "protein").map { type ->
            NutritionMacroItem(type, 0.0, 0.0, 0, 0)
        }
    }
}
