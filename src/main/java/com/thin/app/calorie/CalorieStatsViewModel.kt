/*
 * Drives a calorie statistics screen that shows day, week, month or year totals for a selected
 * date, which is never later than today. Public calls such as start, selectTab, selectDate and the
 * period-stepping methods first update the selected tab or date in the shared state flow and then
 * call load. load fetches diet stats for that tab and date, and a generation counter keeps slower,
 * outdated replies from overwriting newer ones. A successful payload is mapped into labels,
 * totals, a trend, meal rows and nutrient rows. A failure resets those figures to zero and shows
 * the server message.
 */
package com.thin.app.calorie

import androidx.lifecycle.viewModelScope
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.DietStatsPayload
import com.thin.app.home.HomeRepository
import com.thin.app.plan.PlanMapper
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repository defaults to a new HomeRepository, so a caller can pass another instance.
 */
class CalorieStatsViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : BaseViewModel() {
    /**
     * This is the only state holder; every method reads the tab and selected date from here rather
     * than keeping its own copy.
     */
    private val mutableState = MutableStateFlow(CalorieStatsUiState())
    val uiState: StateFlow<CalorieStatsUiState> = mutableState.asStateFlow()

    // Incremented per request so that results of superseded loads are dropped.
    private var loadGeneration = 0

    fun start(date: String?) {
        // Date strings are compared as text, so a blank date, a missing date or one after today
        // all fall back to today.
        val safeDate = date?.takeIf { it.isNotBlank() && it <= PlanMapper.todayDate() } ?: PlanMapper.todayDate()
        mutableState.update { it.copy(selectedDate = safeDate) }
        load()
    }

    fun selectTab(tab: CalorieStatsTab) {
        // Tapping the tab that is already active does nothing and triggers no request.
        if (tab == mutableState.value.tab) return
        mutableState.update { it.copy(tab = tab) }
        load()
    }

    fun selectDate(date: String) {
        // Unlike start, a blank string is not replaced here, because a blank string sorts before
        // today and is kept as the selected date.
        val safeDate = minOf(date, PlanMapper.todayDate())
        if (safeDate == mutableState.value.selectedDate) return
        mutableState.update { it.copy(selectedDate = safeDate) }
        load()
    }

    /**
     * Moving backward has no lower bound, so previous periods can always be reached.
     */
    fun previousPeriod() {
        shiftPeriod(-1)
    }

    fun nextPeriod() {
        // Moving forward is allowed only while the current period ends before today's period,
        // using the flag computed at the last load.
        if (mutableState.value.canGoNext) shiftPeriod(1)
    }

    private fun shiftPeriod(step: Int) {
        val current = mutableState.value
        // If the stored date cannot be parsed, the step is silently ignored.
        val calendar = parseDate(current.selectedDate) ?: return
        when (current.tab) {
            CalorieStatsTab.DAY -> calendar.add(Calendar.DATE, step)
            CalorieStatsTab.WEEK -> calendar.add(Calendar.DATE, step * 7)
            // Calendar month arithmetic clamps the day, so stepping one month from the 31st lands
            // on the last day of a shorter month.
            CalorieStatsTab.MONTH -> calendar.add(Calendar.MONTH, step)
            CalorieStatsTab.YEAR -> calendar.add(Calendar.YEAR, step)
        }
        val next = formatDate(calendar)
        if (!canSelect(current.tab, next)) return
        // Stepping forward into the current week, month or year can produce a date after today,
        // which is clamped back to today.
        mutableState.update { it.copy(selectedDate = minOf(next, PlanMapper.todayDate())) }
        load()
    }

    private fun load() {
        // The tab and date are captured before launching, so the request uses the values from when
        // load was called, even if they change while it is in flight.
        val state = mutableState.value
        val generation = ++loadGeneration
        viewModelScope.launch {
            when (val result = repository.dietStats(state.tab.apiValue, state.selectedDate)) {
                is NetworkResult.Success -> {
                    // A newer load has started since this one, so its result is discarded.
                    if (generation != loadGeneration) return@launch
                    applyPayload(result.data)
                }
                is NetworkResult.Failure -> {
                    // Stale failures are dropped too, so an old error cannot blank out fresh data
                    // or show an outdated message.
                    if (generation != loadGeneration) return@launch
                    mutableState.update {
                        it.copy(
                            dateLabel = dateLabel(it.tab, it.selectedDate, null),
                            canGoNext = canGoNext(it.tab, it.selectedDate),
                            totalCalories = 0,
                            averageCalories = 0,
                            targetCalories = 0,
                            periodTarget = 0,
                            completion = 0,
                            trendPoints = emptyList(),
                            meals = emptyMeals(),
                            nutrients = emptyList(),
                        )
                    }
                    // The date label and the next-period flag are still refreshed, so the header
                    // keeps working even when the request fails.
                    if (result.message.isNotBlank()) showMessage(result.message)
                }
            }
        }
    }

    /**
     * All nullable numbers from the payload are rounded to the nearest integer and default to 0.
     */
    private fun applyPayload(payload: DietStatsPayload) {
        mutableState.update {
            it.copy(
                dateLabel = dateLabel(it.tab, it.selectedDate, payload),
                canGoNext = canGoNext(it.tab, it.selectedDate),
                totalCalories = payload.totalCalories?.roundToInt() ?: 0,
                averageCalories = payload.averageCalories?.roundToInt() ?: 0,
                targetCalories = payload.targetCalories?.roundToInt() ?: 0,
                periodTarget = when (it.tab) {
                    // The day view has no period target. For the year view, a total of 730000
                    // gives 730000/12 = 60833.33, which rounds to 60833. With no total and a daily
                    // target of 1800, it gives 1800×30 = 54000.
                    CalorieStatsTab.DAY -> 0
                    // Monthly share of the yearly total, or 30 days of the daily target when no total is given.
                    CalorieStatsTab.YEAR -> payload.targetCaloriesTotal
                        ?.takeIf { total -> total > 0.0 }
                        ?.let { total -> (total / 12.0).roundToInt() }
                        ?: ((payload.targetCalories ?: 0.0) * 30.0).roundToInt()
                    else -> payload.targetCalories?.roundToInt() ?: 0
                },
                completion = payload.targetCompletion?.roundToInt() ?: 0,
                trendPoints = payload.trend.orEmpty().map { point ->
                    CalorieTrendPoint(
                        label = point.label.orEmpty(),
                        date = point.date.orEmpty(),
                        calories = point.totalCalories?.toFloat() ?: 0f,
                    )
                },
                meals = mealItems(payload),
                nutrients = nutrientItems(payload),
            )
        }
    }

    /**
     * The output always has the four fixed meal types in a fixed order. A type missing from the
     * summary gets zeros, and if a type appears twice, the last entry wins. Negative percents and
     * calories are clamped to 0.
     */
    private fun mealItems(payload: DietStatsPayload): List<CalorieMealItem> {
        val byType = payload.mealSummary.orEmpty().associateBy { it.mealType.orEmpty() }
        return MEAL_TYPES.map { type ->
            val meal = byType[type]
            CalorieMealItem(
                type = type,
                percent = meal?.percent?.roundToInt()?.coerceAtLeast(0) ?: 0,
                calories = meal?.calories?.roundToInt()?.coerceAtLeast(0) ?: 0,
            )
        }
    }

    /**
     * A missing nutrition summary gives an empty list. Otherwise there are always three rows, and
     * any missing value, target or percent becomes 0.0.
     */
    private fun nutrientItems(payload: DietStatsPayload): List<CalorieNutrientItem> {
        val nutrition = payload.nutritionSummary ?: return emptyList()
        return listOf(
            CalorieNutrientItem("carbohydrates", nutrition.carbohydrates?.value, nutrition.carbohydrates?.target, nutrition.carbohydrates?.percent),
            CalorieNutrientItem("fat", nutrition.fat?.value, nutrition.fat?.target, nutrition.fat?.percent),
            CalorieNutrientItem("protein", nutrition.protein?.value, nutrition.protein?.target, nutrition.protein?.percent),
        ).map { item ->
            item.copy(
                value = item.value ?: 0.0,
                target = item.target ?: 0.0,
                percent = item.percent ?: 0.0,
            )
        }
    }

    /**
     * An unparseable date is returned unchanged as the label. Calendar.MONTH counts from zero,
     * which is why 1 is added before formatting.
     */
    private fun dateLabel(tab: CalorieStatsTab, selectedDate: String, payload: DietStatsPayload?): String {
        val selected = parseDate(selectedDate) ?: return selectedDate
        return when (tab) {
            CalorieStatsTab.DAY -> String.format(Locale.CHINA, "%d年%02d月%02d日", selected.get(Calendar.YEAR), selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH))
            CalorieStatsTab.WEEK -> {
                // The week range comes from the server's start and end dates when they parse.
                // Otherwise it uses the local week start, and the end is six days later.
                val start = parseDate(payload?.startDate.orEmpty()) ?: weekStart(selected)
                val end = parseDate(payload?.endDate.orEmpty()) ?: (start.clone() as Calendar).apply { add(Calendar.DATE, 6) }
                String.format(
                    Locale.CHINA,
                    "%d月%d日-%d月%d日",
                    start.get(Calendar.MONTH) + 1,
                    start.get(Calendar.DAY_OF_MONTH),
                    end.get(Calendar.MONTH) + 1,
                    end.get(Calendar.DAY_OF_MONTH),
                )
            }
            CalorieStatsTab.MONTH -> String.format(
                Locale.CHINA,
                "%d年%02d月",
                selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH) + 1,
            )
            CalorieStatsTab.YEAR -> String.format(Locale.CHINA, "%d年", selected.get(Calendar.YEAR))
        }
    }

    /**
     * Each tab checks whether the selected period lies strictly before the period containing
     * today.
     */
    private fun canGoNext(tab: CalorieStatsTab, selectedDate: String): Boolean {
        val selected = parseDate(selectedDate) ?: return false
        val now = Calendar.getInstance()
        return when (tab) {
            CalorieStatsTab.DAY -> selectedDate < PlanMapper.todayDate()
            CalorieStatsTab.WEEK -> formatDate(weekStart(selected)) < formatDate(weekStart(now))
            // The result is false when the selected year is later than this year, or when it is
            // the same year and the month is the current one or later. For example, if now is
            // month index 5, then index 5 gives false and index 4 gives true.
            CalorieStatsTab.MONTH -> !(
                selected.get(Calendar.YEAR) >= now.get(Calendar.YEAR) &&
                    (
                        selected.get(Calendar.YEAR) != now.get(Calendar.YEAR) ||
                            selected.get(Calendar.MONTH) >= now.get(Calendar.MONTH)
                        )
                )
            CalorieStatsTab.YEAR -> selected.get(Calendar.YEAR) < now.get(Calendar.YEAR)
        }
    }

    /**
     * This is a looser check than canGoNext: it also accepts the current period itself, so
     * shiftPeriod can step into the period containing today but not past it.
     */
    private fun canSelect(tab: CalorieStatsTab, selectedDate: String): Boolean {
        if (canGoNext(tab, selectedDate)) return true
        return when (tab) {
            CalorieStatsTab.DAY -> selectedDate <= PlanMapper.todayDate()
            CalorieStatsTab.WEEK -> {
                val selected = parseDate(selectedDate) ?: return false
                formatDate(weekStart(selected)) <= formatDate(weekStart(Calendar.getInstance()))
            }
            CalorieStatsTab.MONTH -> {
                val selected = parseDate(selectedDate) ?: return false
                val now = Calendar.getInstance()
                // The month check uses a strict greater-than, unlike canGoNext, so the current
                // month is allowed.
                !(
                    selected.get(Calendar.YEAR) >= now.get(Calendar.YEAR) &&
                        (
                            selected.get(Calendar.YEAR) != now.get(Calendar.YEAR) ||
                                selected.get(Calendar.MONTH) > now.get(Calendar.MONTH)
                            )
                )
            }
            CalorieStatsTab.YEAR -> {
                // An unparseable date becomes Int.MAX_VALUE, which fails the comparison and blocks
                // the move.
                val selected = parseDate(selectedDate)
                (selected?.get(Calendar.YEAR) ?: Int.MAX_VALUE) <= Calendar.getInstance().get(Calendar.YEAR)
            }
        }
    }

    companion object {
        private val MEAL_TYPES = listOf("breakfast", "lunch", "dinner", "snack")

        /**
         * This builds the same four-row shape that mealItems produces, so the meal list keeps its
         * layout after a failed load.
         */
        private fun emptyMeals(): List<CalorieMealItem> {
            return MEAL_TYPES.map { CalorieMealItem(it, 0, 0) }
        }
    }
}

private const val DATE_PARTS_SIZE = 3

private fun parseDate(date: String): Calendar? {
    val parts = date.split('-')
    if (parts.size != DATE_PARTS_SIZE) return null
    val year = parts[0].toIntOrNull() ?: return null
    val month = parts[1].toIntOrNull() ?: return null
    val day = parts[2].toIntOrNull() ?: return null
    return Calendar.getInstance().apply {
        set(year, month - 1, day, 0, 0, 0)
        set(Calendar.MILLISECOND, 0)
    }
}

private fun formatDate(calendar: Calendar): String =
    String.format(
        Locale.US,
        "%04d-%02d-%02d",
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
    )

// Moves a copy of the date back to the Monday of its week.
private fun weekStart(source: Calendar): Calendar = (source.clone() as Calendar).apply {
    val daysFromMonday = if (get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) 6 else get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY
    add(Calendar.DAY_OF_MONTH, -daysFromMonday)
}
