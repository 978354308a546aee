/*
 * Keeps the home screen's state in one StateFlow and fills it from the repository for the selected
 * date. Day selection, midnight rollover, plan changes and refreshes all end in fetchDashboard,
 * which runs seven requests in parallel and merges the ones that succeeded into the current state.
 * Failed parts keep their old values. Generation counters, the selected date and the session user
 * id let a late result be dropped when a newer load, another day or another account has taken
 * over. Quick weight saves report their outcome through bus events and showMessage.
 */
package com.thin.app.home

import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanTargets
import com.thin.app.weight.WeightFeedbackEvent
import com.thin.app.weight.WeightFeedbackRules
import com.thin.app.weight.WeightPlanUpdater
import com.thin.app.weight.WeightUnit
import com.thin.app.weight.WeightUnitStore
import com.thin.app.weight.previousWeightForFeedback
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

class HomeViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : BaseViewModel() {
    /**
     * Shares the repository and is only used when a quick save asks for calorie recalculation.
     */
    private val weightPlanUpdater = WeightPlanUpdater(repository)
    /**
     * Blocks overlapping quick saves; it is set before the launch and reset in both result
     * branches.
     */
    private var savingQuickWeight = false

    private val _uiState = MutableStateFlow(HomeUiState.fromPlan())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
    /**
     * Incremented by every fetchDashboard and by onRecipePlanChanged, and a fetch applies its
     * results only if its own number is still the latest. If load A takes 3 and load B then takes
     * 4, A finds 3 != 4 when it finishes and drops its data.
     */
    private var dashboardGeneration = 0
    /**
     * Plays the same role for loadWeekStatuses, separately from dashboard loads.
     */
    private var weekStatusGeneration = 0
    /**
     * The last calendar date refreshGreeting saw, so it can tell that midnight has passed.
     */
    private var calendarToday = homeStepsDate()

    /**
     * Suspends until the fetch finishes, unlike refresh(), which only launches one. It moves the
     * week to contain the date but does not clear the old day's values as selectDate does.
     */
    internal suspend fun prepareFoodReturn(date: String) {
        if (selectedDate != date) {
            _uiState.update { it.copy(weekDays = currentWeekDays(date), selectedDate = date) }
        }
        fetchDashboard(date)
    }

    fun refresh() {
        loadDashboard(selectedDate)
    }

    /**
     * Non-positive weights and calls made while a save is running are ignored.
     */
    fun saveQuickWeight(weightKg: Float, time: Calendar, recalculateCalories: Boolean = false) {
        if (weightKg <= 0f || savingQuickWeight) return
        savingQuickWeight = true
        val date = formatDate(time)
        // Locale.US keeps ASCII digits in the time, so 7:05 becomes "07:05".
        val recordTime = String.format(Locale.US, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))
        viewModelScope.launch {
            // Read before saving, so the baseline cannot include the record being saved.
            val previousWeight = previousWeightForFeedback(repository, date, recordTime)
            when (val result = repository.saveWeight(PlanMapper.decimal(weightKg), WeightUnitStore.load(AppContext.get()).preferenceValue, date, recordTime)) {
                is NetworkResult.Success -> {
                    // The baseline is the server's previous weight, then the locally read one,
                    // then the new weight itself. A failed recalculation only shows a message, and
                    // the weight save still counts.
                    val planResult = if (recalculateCalories) weightPlanUpdater.recalculate(weightKg, result.data.previousWeight?.toFloat() ?: previousWeight ?: weightKg) else null
                    savingQuickWeight = false
                    (planResult as? NetworkResult.Failure)?.let { showMessage(it.message.ifBlank { AppContext.get().getString(R.string.weight_calorie_recalculate_failed) }) }
                    // Posted whether or not the recalculation succeeded.
                    EventBusExtend.postToBus(WeightChangedEvent())
                    val payload = result.data
                    val current = payload.currentWeight?.toFloat() ?: payload.record?.weight?.toFloat()
                    val feedback = WeightFeedbackRules.resolve(weightKg, previousWeight, current, payload.previousWeight?.toFloat(), payload.change?.toFloat())
                    EventBusExtend.postToBus(WeightFeedbackEvent(feedback))
                }
                is NetworkResult.Failure -> {
                    savingQuickWeight = false
                    showMessage(result.message.ifBlank { AppContext.get().getString(R.string.weight_save_failed) })
                }
            }
        }
    }

    /**
     * Success needs no state change, so only a failure is visible, as a message.
     */
    fun setWeightDisplayUnit(unit: WeightUnit) {
        viewModelScope.launch {
            when (val result = repository.setWeightDisplayUnit(unit.preferenceValue)) {
                is NetworkResult.Success -> Unit
                is NetworkResult.Failure -> showMessage(result.message.ifBlank { AppContext.get().getString(R.string.weight_unit_save_failed) })
            }
        }
    }

    /**
     * Bumping the generation drops the results of any load still running. A positive target for
     * the shown date is applied at once, before the reload confirms it.
     */
    fun onRecipePlanChanged(targetDate: String?, calorieTarget: Int?) {
        dashboardGeneration += 1
        if (targetDate == selectedDate && calorieTarget != null && calorieTarget > 0) {
            _uiState.update { state -> state.copy(budgetKcal = calorieTarget) }
        }
        loadDashboard(selectedDate)
    }

    /**
     * The budget and water goal always come from the resolved targets. The weights fall back to
     * the current state when no profile is stored.
     */
    fun applySavedPlan() {
        val profile = PlanStore.load(AppContext.get())
        val targets = PlanTargetStore.resolve(AppContext.get(), profile)
        _uiState.update { state ->
            state.copy(
                budgetKcal = targets.calorieKcal,
                weightKg = profile?.weightKg ?: state.weightKg,
                targetWeightKg = profile?.targetWeightKg ?: state.targetWeightKg,
                waterGoalMl = targets.waterMl,
            )
        }
        refresh()
    }

    /**
     * When the day has changed since the last call, homeDateAfterMidnight picks the date to show,
     * and the dashboard is reloaded only if that date differs.
     */
    fun refreshGreeting() {
        val today = homeStepsDate()
        if (today != calendarToday) {
            val previousDate = selectedDate
            val nextDate = homeDateAfterMidnight(previousDate, calendarToday, today)
            calendarToday = today
            if (nextDate != previousDate) {
                selectDate(nextDate, currentWeekDays(nextDate))
            }
        }

        val next = GreetingPeriod.current()
        // Returning the same state when the period is unchanged avoids making a needless copy.
        _uiState.update { state -> if (state.greetingPeriod == next) state else state.copy(greetingPeriod = next) }
    }

    /**
     * onFinished runs in finally, so it still runs when the fetch returns early without a session
     * or is cancelled.
     */
    fun refresh(onFinished: () -> Unit) {
        viewModelScope.launch {
            try {
                fetchDashboard(selectedDate)
            } finally {
                onFinished()
            }
        }
    }

    /**
     * Indexes out of range and disabled days are ignored.
     */
    fun selectDay(index: Int) {
        val day = _uiState.value.weekDays.getOrNull(index) ?: return
        if (!day.enabled) return
        selectDate(day.date, _uiState.value.weekDays)
    }

    /**
     * Clears the old day's values before loading: seven empty weight slots, 24 zero hours and
     * three zero macros. Budget, water goal and target weight are kept.
     */
    private fun selectDate(date: String, days: List<HomeWeekDay>) {
        _uiState.update {
            it.copy(
                weekDays = days.map { day -> day.copy(selected = day.date == date) },
                consumedKcal = 0,
                weightKg = null,
                weightDeltaKg = null,
                weightHistory = List(7) { null },
                waterMl = 0,
                dietMeals = emptyList(),
                macros = listOf(0, 0, 0),
                calorieHours = List(24) { 0f },
                weightDates = weightWeekDates(date),
                bodyMeasureStatus = "no_data",
                bodyMeasurements = emptyMap(),
                selectedDate = date,
            )
        }
        loadDashboard(date)
    }

    private val selectedDate: String
        get() = _uiState.value.selectedDate

    /**
     * When shiftedWeekDays returns the same list, nothing happens. A shift reloads only the
     * calorie statuses; the selected date and dashboard stay as they are.
     */
    fun shiftWeek(direction: Int) {
        val updated = shiftedWeekDays(_uiState.value.weekDays, direction, selectedDate)
        if (updated == _uiState.value.weekDays) return
        _uiState.update { it.copy(weekDays = updated) }
        loadWeekStatuses(updated)
    }

    /**
     * Fire-and-forget; callers that must wait use fetchDashboard directly.
     */
    private fun loadDashboard(date: String) {
        viewModelScope.launch { fetchDashboard(date) }
    }

    private suspend fun fetchDashboard(date: String) {
        // The generation is taken before the session check, so even a call without a session makes
        // older loads stale.
        val generation = ++dashboardGeneration
        val sessionUserId = SessionManager.get().currentSession()?.userId ?: return
        // coroutineScope waits for all seven requests. Any result that is not a Success becomes
        // null below.
        coroutineScope {
            val diet = async { repository.dietToday(date) }
            val nutrition = async { repository.dietStats("day", date) }
            // The week is captured here to check it later, and first() needs it to be non-empty.
            val currentWeekDays = _uiState.value.weekDays
            val range = async { repository.dietRange(currentWeekDays.first().date, currentWeekDays.last().date) }
            val water = async { repository.waterToday(date) }
            val weightDay = async { repository.weightList("day", date) }
            val weightWeek = async { repository.weightList("week", date) }
            val dimension = async { repository.dimensionOverview(date) }
            val dietResult = diet.await() as? NetworkResult.Success
            val nutritionResult = nutrition.await() as? NetworkResult.Success
            val rangeResult = range.await() as? NetworkResult.Success
            val waterResult = water.await() as? NetworkResult.Success
            val weightDayResult = weightDay.await() as? NetworkResult.Success
            val weightWeekResult = weightWeek.await() as? NetworkResult.Success
            val dimensionResult = dimension.await() as? NetworkResult.Success

            // The account may have changed while the requests were running.
            if (SessionManager.get().currentSession()?.userId != sessionUserId) return@coroutineScope
            // Targets are cached even if the results are dropped as stale below.
            dietResult?.data?.let(::cacheAccountTargets)
            // Plan-based fallbacks, used when the server gives no positive value.
            val planState = HomeUiState.fromPlan(_uiState.value)

            _uiState.update { current ->
                // Drop stale results when another day was selected or a newer load started.
                if (current.selectedDate != date || generation != dashboardGeneration) return@update current
                // A failed request (null) keeps the current value, but a success with null data
                // resets consumed kcal and water to 0. The budget is the server's positive target,
                // then the stored plan's target when the date is today, then the plan state. The
                // target weight is the first positive value among plan, week and day, so null, 0
                // and 65 give 65.
                current.copy(
                    greetingPeriod = GreetingPeriod.current(),
                    weekDays = rangeResult?.let {
                        // Statuses are applied only if the week still has the dates the range
                        // request covered.
                        if (current.weekDays.map(HomeWeekDay::date) != currentWeekDays.map(HomeWeekDay::date)) current.weekDays
                        else applyCalorieStatuses(current.weekDays, it.data)
                    } ?: current.weekDays,
                    consumedKcal = if (dietResult != null) dietResult.data?.totalCalories?.roundToInt() ?: 0 else current.consumedKcal,
                    budgetKcal = dietResult?.data?.calorieTarget?.roundToInt()?.takeIf { it > 0 }
                        ?: (if (date == PlanMapper.todayDate()) PlanStore.load(AppContext.get())?.let { profile -> PlanTargetStore.resolve(AppContext.get(), profile).calorieKcal } else null)
                        ?: planState.budgetKcal,
                    weightKg = if (weightDayResult != null) weightOnDate(weightDayResult.data, date) else current.weightKg,
                    weightDeltaKg = if (weightDayResult != null) weightDayResult.data?.comparisonChange?.toFloat() else current.weightDeltaKg,
                    waterMl = if (waterResult != null) waterResult.data?.totalAmount?.roundToInt() ?: 0 else current.waterMl,
                    waterGoalMl = waterResult?.data?.targetAmount?.roundToInt()?.takeIf { it > 0 } ?: dietResult?.data?.waterTarget?.roundToInt()?.takeIf { it > 0 } ?: planState.waterGoalMl,
                    latestWeightKg = if (weightDayResult != null) weightDayResult.data?.latestWeight?.toFloat()?.takeIf { it.isFinite() && it > 0f } else current.latestWeightKg,
                    latestWeightDeltaKg = if (weightDayResult != null) weightDayResult.data?.latestComparisonChange?.toFloat()?.takeIf { it.isFinite() } else current.latestWeightDeltaKg,
                    targetWeightKg = listOf(planState.targetWeightKg, weightWeekResult?.data?.targetWeight?.toFloat(), weightDayResult?.data?.targetWeight?.toFloat()).firstOrNull { it != null && it > 0f } ?: current.targetWeightKg,
                    weightHistory = weightWeekResult?.data?.let { weeklyWeights(it, date) } ?: current.weightHistory,
                    macros = dietResult?.data?.let(::nutritionTotals) ?: current.macros,
                    macroTargets = nutritionResult?.data?.nutritionSummary?.let(::nutritionTargets) ?: current.macroTargets,
                    calorieHours = dietResult?.data?.let(::calorieHours) ?: current.calorieHours,
                    dietMeals = dietResult?.data?.let { mealsOf(it, date) } ?: current.dietMeals,
                    weightDates = weightWeekDates(date),
                    bodyMeasureStatus = dimensionResult?.data?.status ?: current.bodyMeasureStatus,
                    bodyMeasurements = dimensionResult?.data?.measurements ?: current.bodyMeasurements,
                )
            }
        }
    }

    // Positive server targets replace the locally stored ones.
    private fun cacheAccountTargets(payload: DietTodayPayload) {
        // A server calorie target of 1800.4 rounds to 1800. A water target of 0 keeps the local
        // value. Saving only when something changed avoids needless writes.
        val context = AppContext.get()
        val local = PlanTargetStore.resolve(context)
        val targets = PlanTargets(
            calorieKcal = payload.calorieTarget?.roundToInt()?.takeIf { it > 0 } ?: local.calorieKcal,
            waterMl = payload.waterTarget?.roundToInt()?.takeIf { it > 0 } ?: local.waterMl,
            steps = payload.stepTarget?.roundToInt()?.takeIf { it > 0 } ?: local.steps,
        )
        if (targets != local) PlanTargetStore.save(context, targets)
    }

    /**
     * Empty weeks are skipped. The newest call wins by generation, and results apply only if the
     * shown week's dates still match.
     */
    private fun loadWeekStatuses(current: List<HomeWeekDay>) {
        if (current.isEmpty()) return
        val generation = ++weekStatusGeneration
        viewModelScope.launch {
            val range = repository.dietRange(current.first().date, current.last().date)
            if (generation != weekStatusGeneration) return@launch
            val result = (range as? NetworkResult.Success)?.data ?: return@launch
            _uiState.update { state ->
                if (state.weekDays.map(HomeWeekDay::date) != current.map(HomeWeekDay::date)) state
                else state.copy(weekDays = applyCalorieStatuses(state.weekDays, result))
            }
        }
    }

    companion object {
        /**
         * Eight cups of 250 ml make 2000 ml.
         */
        const val CUP_COUNT = 8
        const val CUP_ML = 250
    }
}
