/*
 * Connects the home fragment to its data by launching four coroutines in the caller's scope. One
 * renders each view-model UI state. Two redraw the sensor step display when the runtime service's
 * step revision or active flag emits, unless Health Connect is the step source. One loops forever
 * refreshing greeting and steps. Cancelling the scope stops them all. launchHomeObservers does the
 * same for the diet home tab: state, activity burn and a greeting refresh every minute.
 */
package com.thin.app.home

import com.thin.app.runtime.AppRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeObservers(
    private val fragment: HomeFragment,
    private val viewModel: HomeViewModel
) {
    fun observe(scope: CoroutineScope) {
        scope.launch {
            viewModel.uiState.collect { state -> fragment.render(state) }
        }
        scope.launch {
            AppRuntimeService.stepRevision.collect {
                if (!fragment.usesHealthConnect()) {
                    fragment.refreshSensorDisplay()
                }
            }
        }
        scope.launch {
            AppRuntimeService.stepsActive.collect {
                if (!fragment.usesHealthConnect()) {
                    fragment.refreshSensorDisplay()
                }
            }
        }
        // Periodically refresh the greeting and step count
        scope.launch {
            while (true) {
                viewModel.refreshGreeting()
                fragment.refreshSteps()
                // The delay is read again on every pass, so a changed interval applies from the
                // next cycle.
                delay(stepsRefreshDelay())
            }
        }
    }
}

internal fun CoroutineScope.launchHomeObservers(fragment: LegacyHomeFragment) {
    launch { fragment.viewModel.uiState.collect(fragment::render) }
    launch { fragment.observeActivityBurn() }
    launch {
        while (true) {
            fragment.viewModel.refreshGreeting()
            // Waits one minute between refreshes; cancelling the scope stops this endless loop at
            // the delay.
            delay(60_000L)
        }
    }
}
