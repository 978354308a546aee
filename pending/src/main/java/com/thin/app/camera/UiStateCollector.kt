/*
 * Handles each UI state: when ready, text and library results prepare a result bitmap while other
 * modes try to show the result, and every state is then rendered.
 */
package com.thin.app.camera

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val activity: FoodRecognizeActivity,
) : FlowCollector<FoodRecognizeUiState> {
    override suspend fun emit(value: FoodRecognizeUiState) {
        if (value.ready) {
            if (activity.isTextRecognition() || activity.isLibraryResult()) {
                activity.ensureTextResultBitmap(value)
            } else {
                activity.tryShowResult()
            }
        }
        activity.renderResult(value)
    }
}
