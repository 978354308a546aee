/*
 * Flow of selected dates that collects the HomeUiState source anew for each collector and maps
 * every state through ActivityBurnMapCollector.
 */
package com.thin.app.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ActivityBurnFlow(
    private val source: Flow<HomeUiState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(ActivityBurnMapCollector(collector))
    }
}
