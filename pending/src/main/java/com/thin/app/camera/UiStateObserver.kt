/*
 * Suspends while collecting the view model's UI state into UiStateCollector.
 */
package com.thin.app.camera

internal class UiStateObserver(
    private val activity: FoodRecognizeActivity,
) {
    suspend fun observe() {
        activity.viewModel.uiState.collect(UiStateCollector(activity))
    }
}
