/*
 * Collects the view model's VIP-required flow and routes each signal to VipRequiredCollector.
 */
package com.thin.app.camera

internal class VipRequiredObserver(
    private val activity: FoodRecognizeActivity,
) {
    suspend fun observe() {
        activity.viewModel.vipRequired.collect(VipRequiredCollector(activity))
    }
}
