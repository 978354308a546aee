/*
 * Computes the return-transition destination from the inline result view model's current UI state
 * snapshot.
 */
package com.thin.app.camera

private class DestinationResolver(
    private val activity: FoodCameraActivity,
) {
    suspend fun resolve(): FoodResultReturnTransition.Destination {
        return FoodResultReturnTransition.prepare(activity.inlineResultViewModel.uiState.value)
    }
}
