/*
 * Forwards every emitted inline result UI state to the activity for rendering.
 */
package com.thin.app.camera

import kotlinx.coroutines.flow.FlowCollector

internal class InlineResultCollector(
    private val activity: FoodCameraActivity,
) : FlowCollector<FoodRecognizeUiState> {
    override suspend fun emit(value: FoodRecognizeUiState) {
        activity.renderInlineResult(value)
    }
}
