/*
 * Collects the inline result UI state flow, rendering each state through an InlineResultCollector.
 */
package com.thin.app.camera

private class InlineResultObserver(
    private val activity: FoodCameraActivity,
) {
    suspend fun observe() {
        activity.inlineResultViewModel.uiState.collect(InlineResultCollector(activity))
    }
}
