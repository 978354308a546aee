/*
 * Keeps the fasting screen's state and sends every plan-changing action through one guarded
 * request path. Each action first checks that the caller's plan still equals the shown one, then
 * calls requestPlan. requestPlan marks the plan busy, runs the repository call in viewModelScope,
 * stores a successful plan, pushes it to FastingLockScreen and sends failures to planError or
 * message. Notices load on their own with a separate flag. A fast is completed either by a
 * pending completion the user confirms, or by finishAtTarget, which saves straight away at the
 * plan's automatic completion time.
 */
package com.thin.app.fasting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkResult
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class FastingViewModel : ViewModel() {
    private val repository = FastingRepository()
    private val mutableState = MutableStateFlow(FastingUiState())
    val state = mutableState.asStateFlow()
    /**
     * Guards only against overlapping notice loads, so notices and plan requests can run at the
     * same time.
     */
    private var noticesLoading = false
    /**
     * Key of the last automatic completion tried: instance id, plan id and completion time. A
     * change in any part allows a new attempt.
     */
    private var automaticCompletionAttempt: Triple<String, String, Long>? = null

    /**
     * An error is shown only when no plan is loaded yet, so a background refresh over a shown plan
     * fails silently. preserveEatingFrom gets the plan shown before the call and the current time.
     */
    fun refresh() = requestPlan(showError = state.value.plan == null) {
        when (val result = repository.myPlan()) {
            is NetworkResult.Success -> NetworkResult.Success(
                result.data.preserveEatingFrom(state.value.plan, fastingNow())
            )
            is NetworkResult.Failure -> result
        }
    }

    fun refreshNotices() {
        // Returns when a load is already running, so repeated calls collapse into one.
        if (noticesLoading) return
        noticesLoading = true
        viewModelScope.launch {
            try {
                when (val result = repository.notices()) {
                    is NetworkResult.Success -> mutableState.update {
                        it.copy(
                            notices = result.data.notices.orEmpty().sortedBy(FastingNotice::order),
                            noticesError = null
                        )
                    }
                    is NetworkResult.Failure -> mutableState.update {
                        // On failure the notices loaded earlier stay, and only the error is set.
                        it.copy(noticesError = result.message)
                    }
                }
            } finally {
                // Runs in finally so the flag clears even when the coroutine is cancelled or
                // throws.
                noticesLoading = false
            }
        }
    }

    suspend fun availablePlans(): NetworkResult<FastingPlans> = repository.plans()

    fun changePlan(expected: FastingMyPlan, newPlan: FastingPlan) {
        val newPlanId = newPlan.id
        // Ignores a stale call, where the plan changed after the UI read it, and a switch to the
        // plan already in use.
        if (state.value.plan != expected || newPlanId == expected.plan.id) return
        // A fast that is still running keeps its start; a finished one gets none
        val actualStart = expected.actualStart.takeIf { expected.eatingEnd == null }
        // onSettled is used because it runs after planBusy is cleared. Inside onSuccess,
        // completeAtTarget would see planBusy still true and return.
        requestPlan(onSettled = { updated ->
            if (actualStart != null) completeAtTarget(updated, fastingNow())
        }) {
            when (val result = repository.update(expected.instanceId, newPlanId, actualStart)) {
                is NetworkResult.Success -> NetworkResult.Success(result.data.retainActiveStart(actualStart))
                is NetworkResult.Failure -> result
            }
        }
    }

    fun update(expected: FastingMyPlan, newStart: Long, complete: Boolean = false) {
        if (state.value.plan != expected) return
        // onSuccess runs while planBusy is still true. That is fine here because prepareCompletion
        // does not check planBusy, and the plan it compares with has just been stored.
        requestPlan(onSuccess = { updated ->
            if (complete) prepareCompletion(updated)
        }) {
            repository.update(expected.instanceId, plannedStartAt = newStart)
        }
    }

    fun start(expected: FastingMyPlan) {
        if (state.value.plan != expected ||
            expected.phase(fastingNow()) !in listOf(FastingPhase.READY, FastingPhase.DUE, FastingPhase.EATING)
        ) return
        requestPlan {
            when (val result = repository.start(expected.instanceId)) {
                is NetworkResult.Failure ->
                    // On a server or connection error the start may still have gone through, so check the plan again
                    if ((result.code ?: 0) in 500..599 || result.cause is IOException) {
                        val confirmation = repository.myPlan()
                        val current = (confirmation as? NetworkResult.Success)?.data
                        // Counts as confirmed only when the same instance now has a non-null
                        // actualStart that differs from the one held before the call. Otherwise
                        // the failure keeps its code and cause and gets the unconfirmed message.
                        if (current?.instanceId == expected.instanceId &&
                            current.actualStart != null &&
                            current.actualStart != expected.actualStart
                        ) {
                            confirmation
                        } else {
                            result.copy(message = AppContext.get().getString(R.string.fasting_start_unconfirmed))
                        }
                    } else {
                        result
                    }
                else -> result
            }
        }
    }

    fun finishEarly(expected: FastingMyPlan, endedAt: Long, saveRecord: Boolean) {
        if (state.value.plan != expected) return
        // An end at or after the planned end counts as completing the fast, so it is saved through
        // finishAtTarget instead of repository.end. saveRecord plays no part on that path.
        if (endedAt >= expected.end) {
            finishAtTarget(expected, endedAt)
            return
        }
        requestPlan {
            when (val result = repository.end(expected.instanceId, endedAt, saveRecord)) {
                is NetworkResult.Success -> {
                    // A non-positive server endedAt falls back to the requested time. For example,
                    // a server value of 0 with a request of 1_700 gives 1_700.
                    val confirmedEnd = result.data.endedAt.takeIf { it > 0L } ?: endedAt
                    NetworkResult.Success(
                        result.data.myPlan.afterFastingEnd(confirmedEnd, result.data.eatingStart)
                    )
                }
                is NetworkResult.Failure -> result
            }
        }
    }

    fun prepareCompletion(plan: FastingMyPlan, completedAt: Long = fastingNow()) {
        // With no actual start no duration can be computed, so nothing is prepared.
        val actualStart = plan.actualStart ?: return
        // Prepares only while the plan is still shown and is in OVERTIME at completedAt. For
        // example, actualStart 1_000 and completedAt 5_000 give actualDuration 4_000.
        if (state.value.plan == plan && plan.phase(completedAt) == FastingPhase.OVERTIME) {
            mutableState.update {
                it.copy(
                    completion = FastingPendingCompletion(
                        plan = plan,
                        completedAt = completedAt,
                        duration = completedAt - actualStart
                    )
                )
            }
        }
    }

    fun completeAtTarget(plan: FastingMyPlan, now: Long) {
        val completedAt = plan.automaticCompletionAt(now) ?: return
        val current = state.value
        // Skips while another request runs or while a completion is waiting for the user.
        if (current.plan != plan || current.planBusy || current.completion != null) return
        // Only try each automatic completion once
        val attempt = Triple(plan.instanceId, plan.plan.id, completedAt)
        // The key is recorded before saving, so the same target is never tried twice, not even
        // after a failed save.
        if (automaticCompletionAttempt == attempt) return
        automaticCompletionAttempt = attempt
        finishAtTarget(plan, now)
    }

    fun finishAtTarget(plan: FastingMyPlan, now: Long = fastingNow()) {
        val completedAt = plan.automaticCompletionAt(now) ?: return
        if (state.value.plan != plan) return
        // The duration here is measured from plan.start, not from actualStart as in
        // prepareCompletion.
        saveCompletion(
            FastingPendingCompletion(
                plan = plan,
                completedAt = completedAt,
                duration = completedAt - plan.start
            )
        )
    }

    fun dismissCompletion() {
        // Ignored while a request runs, so a save in flight keeps its pending completion until
        // that save clears it.
        if (!state.value.planBusy) mutableState.update { it.copy(completion = null) }
    }

    fun saveCompletion() {
        val pending = state.value.completion ?: return
        saveCompletion(pending)
    }

    private fun saveCompletion(pending: FastingPendingCompletion) {
        // The pending completion is cleared only on success. After a failure it stays, so the user
        // can save again.
        requestPlan(onSuccess = {
            mutableState.update { it.copy(completion = null) }
        }) {
            when (val result = repository.save(pending.plan.instanceId, pending.completedAt)) {
                is NetworkResult.Success -> NetworkResult.Success(
                    result.data.myPlan.afterFastingEnd(pending.completedAt, result.data.eatingStart)
                )
                is NetworkResult.Failure -> result
            }
        }
    }

    /**
     * Clears only message. planError is reset by the next requestPlan.
     */
    fun consumeError() = mutableState.update { it.copy(message = null) }

    private fun requestPlan(
        showError: Boolean = true,
        onSuccess: (FastingMyPlan) -> Unit = {},
        onSettled: (FastingMyPlan) -> Unit = {},
        request: suspend () -> NetworkResult<FastingMyPlan>
    ) {
        // Only one plan request runs at a time. Calls made while busy are dropped, not queued.
        if (state.value.planBusy) return
        // Read before the request so the result can be checked against the session user
        // afterwards.
        val requestUserId = SessionManager.get().currentSession()?.userId
        mutableState.update { it.copy(planBusy = true, planError = null) }
        viewModelScope.launch {
            val settled = try {
                when (val result = request()) {
                    is NetworkResult.Success -> {
                        // Drop the result if the user changed while the request was running
                        if (requestUserId != SessionManager.get().currentSession()?.userId) return@launch
                        // The lock screen is updated only when a user was signed in at request
                        // time.
                        if (requestUserId != null) {
                            FastingLockScreen.update(AppContext.get(), requestUserId, result.data)
                        }
                        mutableState.update { it.copy(plan = result.data) }
                        onSuccess(result.data)
                        result.data
                    }
                    is NetworkResult.Failure -> {
                        mutableState.update {
                            // With showError false the state stays as it is. With no plan loaded,
                            // the error fills planError, otherwise message.
                            when {
                                !showError -> it
                                it.plan == null -> it.copy(planError = result.message)
                                else -> it.copy(message = result.message)
                            }
                        }
                        null
                    }
                }
            } finally {
                // Runs in finally, so planBusy clears even on an exception or when return@launch
                // drops a result after a user change.
                mutableState.update { it.copy(planBusy = false) }
            }
            // Runs after busy is cleared and only for a success that was kept. A dropped result
            // never reaches this line.
            if (settled != null) onSettled(settled)
        }
    }
}
