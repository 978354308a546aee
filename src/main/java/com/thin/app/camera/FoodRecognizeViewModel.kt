/*
 * Holds the food-result screen's state in one state flow and fills it from image or text
 * recognition, from a seeded state, and from user edits, then saves it to the diary. Recognition
 * runs only while the state is not ready and no request is in flight. On success it replaces the
 * whole state. On code 200001 it emits on vipRequired; on any other failure it shows a message and
 * finishes. Saving needs a ready state and sets saving until the repository answers. Helpers that
 * compute the calorie budget left and resolve a record date. withPreferredRecordDate applies a
 * "yyyy-MM-dd" string to a state's recordTime. recordTimestampSeconds runs it on a fresh default
 * state to get epoch seconds.
 */
package com.thin.app.camera

import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.checkin.DietCheckInCoordinator
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.home.DietChangedEvent
import com.thin.app.home.DietTodayPayload
import com.thin.app.home.HomeRepository
import com.thin.app.kindspop.FoodResultEditResult
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A null total counts as zero; for example, a budget of 2000 and a total of 724.6 rounds to 725
 * and leaves 1275.
 */
fun currentRemainingKcal(
    payload: DietTodayPayload,
    budgetKcal: Int
): Int = budgetKcal - (payload.totalCalories?.roundToInt() ?: 0)

internal fun Calendar.toDateString(): String {
    // Locale.US keeps the digits ASCII whatever the device locale is.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    return simpleDateFormat.format(time)
}

fun recordTimestampSeconds(date: String?): Long {
    // Starting from a fresh state keeps the current hour and minute, and blank or invalid input
    // gives the current moment.
    val calendar = FoodRecognizeUiState().withPreferredRecordDate(date).recordTime
    return calendar.timeInMillis / 1000
}

fun FoodRecognizeUiState.withPreferredRecordDate(date: String?): FoodRecognizeUiState {
    if (date.isNullOrBlank()) return this
    val parts = date.split('-')
    if (parts.size != 3) return this
    val year = parts[0].toIntOrNull() ?: return this
    val month = parts[1].toIntOrNull() ?: return this
    val day = parts[2].toIntOrNull() ?: return this
    // Any malformed part returns the state unchanged, and the day check does not look at the
    // length of the month.
    if (month !in 1..12 || day !in 1..31) return this
    // Keep the current hour and minute, move to the given date, clear seconds and millis
    val updated = (recordTime.clone() as Calendar).apply {
        set(year, month - 1, day, get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), 0)
        set(Calendar.MILLISECOND, 0)
    }
    // Because the Calendar was cloned first, the original state's recordTime is left unmodified.
    return copy(recordTime = updated)
}

/** Owns food-result recognize/edit/save state for both photo and text paths. */
class FoodRecognizeViewModel(
    private val repository: FoodRepository = FoodRepository(),
    private val homeRepository: HomeRepository = HomeRepository(),
) : BaseViewModel() {

    /**
     * Single source of UI state; every method either replaces it or copies fields into it.
     */
    private val mutableState = MutableStateFlow(FoodRecognizeUiState())
    /**
     * Blocks a second recognize or recognizeText call while one is running; cleared when the
     * coroutine ends, whatever the outcome.
     */
    private var recognizing = false
    private var preferredRecordDate: String? = null

    /** True after [FoodRepository.saveDiet] succeeds. */
    var savedToDiary: Boolean = false
        private set

    /** When true, a successful save does not post [DietChangedEvent]. */
    var preparesHomeReturn: Boolean = false

    val uiState: StateFlow<FoodRecognizeUiState> = mutableState.asStateFlow()

    /**
     * Buffered, so send usually does not suspend the recognition coroutine when nobody is
     * collecting yet; each event reaches only one collector.
     */
    private val vipRequiredChannel = Channel<Unit>(Channel.BUFFERED)

    /** Emits when image or text recognition fails with code 200001. */
    val vipRequired: Flow<Unit> = vipRequiredChannel.receiveAsFlow()

    fun setPreferredRecordDate(date: String?) {
        // Whitespace-only or empty input becomes null, so it behaves like having no preferred
        // date.
        preferredRecordDate = date?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Replaces the state wholesale and clears the in-flight flag; a ready seed makes later
     * recognize calls return at once.
     */
    fun seedRecognized(state: FoodRecognizeUiState) {
        mutableState.value = state
        recognizing = false
    }

    /** Opens editable result state from a library item while refining the remaining kcal for its date. */
    fun seedLibraryItem(state: FoodRecognizeUiState) {
        seedRecognized(state)
        // US locale keeps the digits ASCII, so the string compares equal to PlanMapper.todayDate
        // and to toDateString below.
        val recordDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(state.recordTime.time)
        viewModelScope.launch {
            when (val rs = homeRepository.dietToday(recordDate)) {
                is NetworkResult.Success -> {
                    val p = PlanStore.load(AppContext.get())
                    val base = p?.let { PlanRules.evaluate(it) }?.dailyBudgetKcal ?: DEFAULT_DAILY_BUDGET_KCAL
                    val budget = if (recordDate == PlanMapper.todayDate()) base else null
                    val diet = rs.data
                    // Budget chain: for example, a calorieTarget of 1850.4 gives 1850. A null,
                    // zero or negative target falls back to the stored plan's dailyBudgetKcal, or
                    // to 1600 when no plan is stored.
                    val budgetKcal = diet.calorieTarget?.roundToInt()?.takeIf { it > 0 } ?: budget ?: base
                    val remaining = currentRemainingKcal(diet, budgetKcal)
                    // Applies the result only if the state still shows the fetched date, because
                    // applyEdit may have moved recordTime to another day meanwhile.
                    mutableState.update { current ->
                        if (current.recordTime.toDateString() == recordDate) {
                            current.copy(currentRemainingKcal = remaining)
                        } else {
                            current
                        }
                    }
                }
                is NetworkResult.Failure -> Unit
            }
        }
    }

    fun recognize(originalPath: String, cutoutPath: String = originalPath) {
        // Ignored once a result is ready or while a request is pending.
        if (mutableState.value.ready || recognizing) return
        recognizing = true
        viewModelScope.launch {
            when (val result = repository.recognizeImage(
                originalPath = originalPath,
                cutoutPath = cutoutPath,
                date = recordTimestampSeconds(preferredRecordDate),
            )) {
                is NetworkResult.Success -> {
                    mutableState.value = result.data.withPreferredRecordDate(preferredRecordDate)
                }
                is NetworkResult.Failure -> {
                    // 200001 signals that a VIP membership is required
                    if (result.code == 200001) {
                        // The screen stays open here; the collector of vipRequired decides what to
                        // show.
                        vipRequiredChannel.send(Unit)
                    } else {
                        showMessage(
                            result.message?.takeIf { it.isNotBlank() }
                                ?: AppContext.get().getString(R.string.food_result_recognize_failed),
                        )
                        // A non-VIP failure closes the screen after the message.
                        finish()
                    }
                }
            }
            // Reset only after the outcome is handled, so a retry is possible.
            recognizing = false
        }
    }

    fun recognizeText(content: String) {
        if (mutableState.value.ready || recognizing) return
        recognizing = true
        val recordTime = recordTimestampSeconds(preferredRecordDate)
        viewModelScope.launch {
            when (val result = repository.recognizeText(content = content, date = recordTime)) {
                is NetworkResult.Success -> {
                    mutableState.value = result.data.withPreferredRecordDate(preferredRecordDate)
                }
                is NetworkResult.Failure -> {
                    // 200001 signals that a VIP membership is required
                    if (result.code == 200001) {
                        vipRequiredChannel.send(Unit)
                    } else {
                        showMessage(
                            result.message?.takeIf { it.isNotBlank() }
                                ?: AppContext.get().getString(R.string.food_result_recognize_failed),
                        )
                        finish()
                    }
                }
            }
            recognizing = false
        }
    }

    fun save() {
        val current = mutableState.value
        // The saving flag prevents duplicate submissions while a save is pending.
        if (!current.ready || current.saving) return
        mutableState.update { it.copy(saving = true) }
        viewModelScope.launch {
            // Saves the snapshot taken before the flag was set, so edits made during the request
            // are not sent.
            when (val result = repository.saveDiet(current)) {
                is NetworkResult.Success -> {
                    savedToDiary = true
                    val recordDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(current.recordTime.time)
                    DietCheckInCoordinator.onDietSaved(recordDate)
                    // Skips the event when the caller has said it will refresh the home screen
                    // itself.
                    if (!preparesHomeReturn) {
                        EventBusExtend.postToBus(DietChangedEvent())
                    }
                    finish()
                }
                is NetworkResult.Failure -> {
                    // Clearing saving lets the user retry after the message.
                    mutableState.update { it.copy(saving = false) }
                    showMessage(
                        result.message?.takeIf { it.isNotBlank() }
                            ?: AppContext.get().getString(R.string.food_result_save_failed),
                    )
                }
            }
        }
    }

    fun updatePercent(percent: Int) {
        // For example, 0 becomes 1 and 150 becomes 100.
        mutableState.update { it.copy(percent = percent.coerceIn(MIN_PERCENT, MAX_PERCENT)) }
    }

    fun updateMeal(mealType: FoodMealType) {
        mutableState.update { it.copy(mealType = mealType) }
    }

    fun updateNote(note: String) {
        mutableState.update { it.copy(note = note.trim()) }
    }

    fun updateRecordTime(hour: Int, minute: Int) {
        mutableState.update { current ->
            current.copy(
                recordTime = (current.recordTime.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                },
            )
        }
    }

    fun applyEdit(result: FoodResultEditResult) {
        mutableState.update { current ->
            current.copy(
                foodName = result.foodName.trim().ifBlank { current.foodName },
                nutrition = current.nutritionBaseline.copy(
                    weightG = result.weightG,
                    calories = result.calories,
                    carbohydrates = result.carbohydrates,
                    protein = result.protein,
                    fat = result.fat,
                ),
                percent = result.percent.coerceIn(MIN_PERCENT, MAX_PERCENT),
                recordTime = result.recordTime.clone() as Calendar,
                mealType = result.mealType,
                note = result.note.trim(),
            )
        }
    }

    /**
     * Corrections that are not ready are dropped, so the state never falls back to an unready one.
     */
    fun applyCorrection(corrected: FoodRecognizeUiState) {
        if (!corrected.ready) return
        mutableState.value = corrected
    }

    companion object {
        /**
         * Percent range for updatePercent and applyEdit, 1 to 100 inclusive.
         */
        const val MIN_PERCENT = 1
        const val MAX_PERCENT = 100
        /**
         * Daily budget used by seedLibraryItem when no plan is stored and the diet has no positive
         * target.
         */
        private const val DEFAULT_DAILY_BUDGET_KCAL = 1600
    }
}
