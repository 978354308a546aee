/*
 * Binds the fasting screen to its view model. It first resets the phase and status-bar colour and
 * asks for fresh plan and notices. It then renders each state emission in a coroutine of the given
 * scope and ticks the clock in the caller's coroutine, which never returns until cancelled.
 */
package com.thin.app.fasting

import androidx.core.view.isVisible
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.databinding.FragmentFastingBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun FastingFragment.runFastingUpdates(
    scope: CoroutineScope,
    binding: FragmentFastingBinding,
) {
    renderedPhase = null
    (activity as? MainActivity)?.updateFastingStatusBar(color(R.color.fasting_idle_background))
    renderGreeting(binding)
    renderTakeaway(binding)
    viewModel.refresh()
    viewModel.refreshNotices()
    scope.launch {
        refreshWater(binding)
    }
    scope.launch {
        var renderedNotices: List<FastingNotice>? = null
        viewModel.state.collect { state ->
            binding.planContent.isVisible = state.plan != null
            // While no plan is loaded, the loading view is disabled during a busy request and
            // shows retry text with the error when one exists.
            binding.planLoading.isVisible = state.plan == null
            binding.planLoading.isEnabled = !state.planBusy
            binding.planLoading.text = state.planError
                ?.let { getString(R.string.fasting_retry, it) }
                ?: getString(R.string.fasting_loading)
            binding.planButton.isEnabled = !state.planBusy
            state.plan?.let { renderPlan(binding, it) }
            // Questions are redrawn only when the notice list differs by equality from the last
            // one drawn.
            if (renderedNotices != state.notices) {
                renderQuestions(binding, state.notices)
                renderedNotices = state.notices
            }
            binding.noticesError.isVisible = state.noticesError != null
            binding.noticesError.text = state.noticesError
                ?.let { getString(R.string.fasting_retry, it) }
            renderCompletion(state)
            state.message?.let {
                requireContext().toast(it)
                viewModel.consumeError()
            }
        }
    }
    // Redraws the clock once per second while a plan is loaded.
    while (true) {
        // Reads the current state snapshot each tick and skips drawing while no plan is loaded;
        // delay also lets cancellation stop the loop.
        viewModel.state.value.plan?.let { plan ->
            renderClock(binding, plan, fastingNow())
        }
        delay(1_000L)
    }
}
