/*
 * Runs a water save, then refreshes that day, posts WaterChangedEvent and, when
 * showSuccessFeedback is set, queues a WaterFeedback describing progress toward the goal. The day
 * is fetched before and after save so the totals can be compared.
 */
package com.thin.app.water

import androidx.annotation.StringRes
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeUiState
import com.thin.app.home.WaterChangedEvent
import kotlin.Unit
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.update

internal suspend fun WaterViewModel.saveWaterRecordResult(
    showSuccessFeedback: Boolean,
    date: String,
    save: suspend () -> NetworkResult<Unit>,
    @StringRes errorRes: Int,
) {
    // Fetched only for feedback, because goal crossing needs the pre-save total.
    val before = if (showSuccessFeedback) {
        (repository.waterToday(date) as? NetworkResult.Success)?.data
    } else {
        null
    }
    val result = save()
    if (result !is NetworkResult.Success) {
        // Only a Failure reloads and shows a message; a blank server message falls back to
        // errorRes.
        if (result is NetworkResult.Failure) {
            load()
            showMessage(result.message.ifBlank { AppContext.get().getString(errorRes) })
        }
        return
    }
    val newPayload = (repository.waterToday(date) as? NetworkResult.Success)?.data
    newPayload?.let { updateDay(date, it, true) }
    EventBusExtend.postToBus(WaterChangedEvent())
    if (showSuccessFeedback) {
        // Target is the server's rounded targetAmount when positive, else the plan goal; e.g.
        // 1999.6 rounds to 2000.
        val target = newPayload?.targetAmount?.roundToInt()?.takeIf { it > 0 } ?: HomeUiState.fromPlan().waterGoalMl
        val after = newPayload?.totalAmount?.roundToInt()
        val beforeTotal = before?.totalAmount
        // The goal only counts as reached when this save crossed it.
        val reachedGoal = beforeTotal != null && beforeTotal < target && after != null && after >= target
        val count = newPayload?.let { payload -> payload.count ?: payload.records?.size }
        val feedback = WaterFeedback(date, after, target, reachedGoal, count, if (reachedGoal) goalStreak(date, target) else null)
        pendingFeedback.update { it + feedback }
    }
    // If the refetch failed, a full load() rebuilds state; otherwise only saving is cleared.
    if (newPayload == null) {
        load()
    } else {
        mutableState.update { it.copy(saving = false) }
    }
}
