/*
 * Models startup progress from idle through loading to either a destination or an error message.
 */
package com.thin.app.startup

sealed interface StartupState {
    data object Idle : StartupState
    data object Loading : StartupState
    data class Complete(val destination: StartupDestination) : StartupState
    data class Error(val message: String) : StartupState
}
