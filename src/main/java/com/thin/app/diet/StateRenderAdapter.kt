/*
 * Collects UI state values from a flow and passes each one to the activity's render.
 */
package com.thin.app.diet

import kotlinx.coroutines.flow.FlowCollector

private class StateRenderAdapter(
    private val activity: DietDiaryActivity
) : FlowCollector<DietDiaryUiState> {
    override suspend fun emit(value: DietDiaryUiState) {
        activity.render(value)
    }
}
