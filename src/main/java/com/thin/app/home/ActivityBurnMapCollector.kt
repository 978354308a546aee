/*
 * Adapts a collector of strings so it accepts home UI states, forwarding only each state's
 * selected date.
 */
package com.thin.app.home

import kotlinx.coroutines.flow.FlowCollector

public class ActivityBurnMapCollector<T>(
    private val downstream: FlowCollector<String>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a HomeUiState fails this cast with a ClassCastException.
        downstream.emit(((value as HomeUiState).selectedDate))
    }
}
