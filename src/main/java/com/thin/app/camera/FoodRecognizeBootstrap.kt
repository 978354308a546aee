/*
 * Passes a single UI state between components: put overwrites any earlier value, and take returns
 * it at most once.
 */
package com.thin.app.camera

// Holds one pending state until it is taken or cleared.
object FoodRecognizeBootstrap {
    @Volatile
    private var pending: FoodRecognizeUiState? = null

    fun put(state: FoodRecognizeUiState) {
        pending = state
    }

    fun take(): FoodRecognizeUiState? {
        val state = pending
        pending = null
        return state
    }

    fun clear() {
        pending = null
    }
}
