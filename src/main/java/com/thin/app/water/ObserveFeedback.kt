/*
 * Shows queued water feedback one item at a time as a dialog. While the shared open flag is true,
 * no item is offered. Once the flag is cleared by the detach callback, the first queued item comes
 * through. Before the dialog appears, the glass is redrawn for the feedback's day if that day is
 * on screen.
 */
package com.thin.app.water

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.yield

internal suspend fun WaterActivity.observeFeedback(
    feedbackOpen: MutableStateFlow<Boolean>,
    manager: FragmentManager,
) {
    // Comparing by identity lets an equal but newly emitted item still go through. collectLatest
    // cancels a pending wait or animation when a newer value arrives.
    viewModel.feedback
        .combine(feedbackOpen) { feedback, isFeedbackOpen ->
            if (isFeedbackOpen) null else feedback.firstOrNull()
        }
        .distinctUntilChanged { a, b -> a === b }
        .collectLatest { feedback ->
            if (feedback == null) return@collectLatest
            val targetState = if (feedback.totalMl != null) {
                viewModel.uiState.value
            } else {
                // Wait until a pending save for the feedback's day has finished
                viewModel.uiState.first { state ->
                    state.saving.not()
                        || state.tab != WaterTab.DAY
                        || state.selectedDate != feedback.date
                }
            }
            if (targetState.tab == WaterTab.DAY && targetState.selectedDate == feedback.date) {
                renderWaterGlass(targetState)
                binding.glassView.awaitProgressAnimation()
            }
            yield()
            // Calling showNow after the state is saved would throw, so the item is skipped here
            // and left unmarked.
            if (manager.isStateSaved) return@collectLatest
            WaterFeedbackDialog.newInstance(feedback).showNow(manager, "water_feedback")
            // The flag holds back further items until the dialog detaches. Marking the item shown
            // lets the queue move on.
            feedbackOpen.value = true
            viewModel.markFeedbackShown(feedback)
        }
}
