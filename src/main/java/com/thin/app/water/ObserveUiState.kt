/*
 * Renders each UI state the view model emits, suspending while collection lasts.
 */
package com.thin.app.water

internal suspend fun WaterActivity.observeUiState() {
    viewModel.uiState.collect { render(it) }
}
