/*
 * Collects the camera view model's outcome flow, handing every outcome to an OutcomeCollector.
 */
package com.thin.app.camera

private class OutcomeObserver(
    private val activity: FoodCameraActivity,
) {
    suspend fun observe() {
        activity.viewModel.outcome.collect(OutcomeCollector(activity))
    }
}
