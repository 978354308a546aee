/*
 * Holds the diet diary screen state for one selected date and its seven-day strip, exposed
 * read-only through uiState. start must be called first: it builds the strip, picks the selected
 * date and launches two independent coroutines, one loading that day's food records and one
 * loading calorie statuses for the whole strip. Day taps, date picks, week shifts and refresh all
 * update mutableState first and then reuse the same two loaders. Because responses can arrive out
 * of order, each loader checks the current state on arrival, so only results for the still-visible
 * date or window are applied.
 */
package com.thin.app.diet

import androidx.lifecycle.viewModelScope
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.HomeRepository
import com.thin.app.home.HomeUiState
import com.thin.app.home.HomeWeekDay
import com.thin.app.home.applyCalorieStatuses
import com.thin.app.home.shiftedWeekDays
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class DietDiaryViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : BaseViewModel() {
    private val mutableState = MutableStateFlow(DietDiaryUiState())
    /**
     * Bumped on every week-status request, and a response applies only if no newer request started
     * since; with requests 1 and 2 in flight, request 1's result is dropped even if it arrives
     * last.
     */
    private var weekStatusGeneration = 0

    val uiState: StateFlow<DietDiaryUiState> = mutableState.asStateFlow()

    fun start(date: String?) {
        val weekDays = diaryWeekDays(date)
        // Prefers the date the strip actually marked selected, which can differ from the argument
        // when that was null or outside the strip; falls back to the raw argument, possibly empty,
        // which load then ignores.
        val resolvedDate = weekDays.firstOrNull { it.selected }?.date
            ?: date.orEmpty()
        mutableState.value = DietDiaryUiState(
            weekDays = weekDays,
            selectedDate = resolvedDate,
            printToken = System.currentTimeMillis(),
        )
        load(resolvedDate)
        loadWeekStatuses(weekDays)
    }

    fun selectDay(index: Int) {
        val currentDays = mutableState.value.weekDays
        // The bounds and enabled checks ignore taps on stale or disabled cells, and re-tapping the
        // current day triggers no reload.
        if (index !in currentDays.indices) return
        val date = currentDays[index].date
        if (!currentDays[index].enabled) return
        if (date == mutableState.value.selectedDate) return
        mutableState.update {
            it.copy(
                weekDays = it.weekDays.mapIndexed { dayIndex, day ->
                    day.copy(selected = dayIndex == index)
                },
                selectedDate = date,
                loading = true,
            )
        }
        load(date)
    }

    fun refresh() {
        load(mutableState.value.selectedDate)
        loadWeekStatuses(mutableState.value.weekDays)
    }

    fun shiftWeek(direction: Int) {
        val shiftedDays = shiftedWeekDays(
            days = mutableState.value.weekDays,
            direction = direction,
            selectedDate = mutableState.value.selectedDate,
        )
        // When shifting yields the same strip, nothing is updated and no range request is sent.
        if (shiftedDays == mutableState.value.weekDays) return
        mutableState.update { it.copy(weekDays = shiftedDays) }
        loadWeekStatuses(shiftedDays)
    }

    fun selectDate(date: String) {
        if (date == mutableState.value.selectedDate) return
        mutableState.update {
            it.copy(
                weekDays = diaryWeekDays(date),
                selectedDate = date,
                foods = emptyList(),
                loading = true,
            )
        }
        load(date)
        // Reads weekDays after the update so statuses are requested for the rebuilt strip, not the
        // old one.
        loadWeekStatuses(mutableState.value.weekDays)
    }

    private fun loadWeekStatuses(days: List<HomeWeekDay>) {
        if (days.isEmpty()) return
        val generation = ++weekStatusGeneration
        viewModelScope.launch {
            val result = repository.dietRange(days.first().date, days.last().date)
            // Only the latest request may apply statuses, and only to the same set of days.
            if (generation == weekStatusGeneration && result is NetworkResult.Success) {
                mutableState.update { current ->
                    val sameWindow = current.weekDays.map { it.date } == days.map { it.date }
                    if (sameWindow) {
                        current.copy(weekDays = applyCalorieStatuses(current.weekDays, result.data))
                    } else {
                        current
                    }
                }
            }
        }
    }

    private fun load(date: String) {
        if (date.isBlank()) return
        viewModelScope.launch {
            val defaultState = HomeUiState.fromPlan()
            when (val result = repository.dietToday(date)) {
                is NetworkResult.Success -> {
                    // The selected date is checked when the response arrives, so a day the user
                    // has already left is not written into the state.
                    if (mutableState.value.selectedDate != date) return@launch
                    val data = result.data
                    mutableState.update {
                        it.copy(
                            consumedKcal = data.totalCalories?.roundToInt() ?: 0,
                            budgetKcal = data.calorieTarget?.roundToInt()?.takeIf { target -> target > 0 }
                                ?: defaultState.budgetKcal,
                            foods = data.records.orEmpty().mapNotNull { item ->
                                val id = item.id ?: return@mapNotNull null
                                val name = item.food?.name?.trim().orEmpty()
                                // Records with no id are skipped; calories prefer the record's own
                                // value, then the food's, then 0, and the image likewise prefers
                                // the record's URL over the food's.
                                DietDiaryFood(
                                    recordId = id,
                                    date = date,
                                    name = name.ifBlank { "食物" },
                                    kcal = item.calories?.roundToInt()
                                        ?: item.food?.calories?.roundToInt()
                                        ?: 0,
                                    imageUrl = item.imageUrl ?: item.food?.imageUrl ?: item.food?.image,
                                    recordTime = item.recordTime.orEmpty(),
                                    originalImageUrl = item.originalImageUrl?.takeIf { url -> url.isNotBlank() }
                                        ?: item.food?.originalImageUrl,
                                )
                            },
                            loading = false,
                        )
                    }
                }

                is NetworkResult.Failure -> {
                    if (mutableState.value.selectedDate != date) return@launch
                    mutableState.update {
                        it.copy(
                            consumedKcal = 0,
                            budgetKcal = defaultState.budgetKcal,
                            foods = emptyList(),
                            loading = false,
                        )
                    }
                    // A blank failure message resets the state without showing anything.
                    if (result.message.isNotBlank()) showMessage(result.message)
                }
            }
        }
    }

}
