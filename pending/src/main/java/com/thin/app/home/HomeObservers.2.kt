/*
 * Launches three sibling coroutines in the receiver scope: one renders each UI state, one observes
 * activity burn, and one refreshes the greeting periodically.
 */
package com.thin.app.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun CoroutineScope.launchHomeObservers(fragment: LegacyHomeFragment) {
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
