/*
 * Reads the view model's current UI state once and turns it into a return-transition destination.
 */
package com.thin.app.camera

internal class DestinationLoader(
    private val activity: FoodRecognizeActivity,
) {
    suspend fun load(): FoodResultReturnTransition.Destination {
        val state = activity.viewModel.uiState.value
        return FoodResultReturnTransition.prepare(state)
    }
}
