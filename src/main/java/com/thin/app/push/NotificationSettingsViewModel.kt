/*
 * Drives the notification settings screen. State starts from the locally stored settings. load()
 * gets a push token, binds the device when needed and replaces the settings with the server copy.
 * toggle() flips one reminder type on screen first and then confirms it with the server. Both
 * write results to PushSettingsStore and to one state flow, and toggle is ignored while a load or
 * another update is running.
 */
package com.thin.app.push

import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class NotificationSettingsViewModel(
    private val repository: PushRepository = PushRepository(),
) : BaseViewModel() {
    /**
     * Seeded synchronously from the local store, so the screen shows the last known switches
     * before any network call completes.
     */
    private val mutableState = MutableStateFlow(
        NotificationSettingsUiState(settings = PushSettingsStore.load(AppContext.get())),
    )
    val uiState: StateFlow<NotificationSettingsUiState> = mutableState.asStateFlow()

    fun load() {
        // Avoids a redundant emission when loading is already set; the fetch below still runs
        // either way.
        if (!mutableState.value.loading) {
            mutableState.update { state -> state.copy(loading = true) }
        }
        viewModelScope.launch {
            val context = AppContext.get()
            val storedToken = PushDeviceStore.token(context)
            // Without a stored token, wait a bounded time for the first non-blank token update.
            val token = if (storedToken.isNullOrBlank()) {
                // Returns null after 8000 ms without a token; orEmpty turns that into an empty
                // string, so the blank check below takes the pending-registration path.
                withTimeoutOrNull(PUSH_TOKEN_WAIT_MILLIS) {
                    PushDeviceStore.tokenUpdates
                        .filter { token -> token.isNotBlank() }
                        .first()
                }.orEmpty()
            } else {
                storedToken
            }
            if (token.isBlank()) {
                mutableState.update { state -> state.copy(loading = false) }
                showMessage(context.getString(R.string.push_registration_pending))
                return@launch
            }
            // Binding runs before the settings fetch, and only when the store reports it is
            // needed, using the token just obtained.
            if (PushDeviceStore.needsBind(context)) {
                PushBindingCoordinator.ensureBound(context, token, repository)
            }
            when (val result = repository.settings()) {
                is NetworkResult.Success -> {
                    // Server settings overwrite both the local store and the state. On failure the
                    // seeded settings stay on screen and only loading is cleared.
                    PushSettingsStore.save(context, result.data.settings)
                    mutableState.update { state ->
                        state.copy(
                            settings = result.data.settings,
                            loading = false,
                        )
                    }
                }
                is NetworkResult.Failure -> {
                    mutableState.update { state -> state.copy(loading = false) }
                    // A null or blank server message falls back to the generic load-failure
                    // string.
                    showMessage(result.message?.takeIf(String::isNotBlank)
                        ?: AppContext.get().getString(R.string.push_settings_load_failed))
                }
            }
        }
    }

    fun toggle(type: PushReminderType) {
        val state = mutableState.value
        // One change at a time: a toggle during a load or during another update is dropped, so
        // each request carries a single flip.
        if (state.loading || state.updating != null) return
        val value = !state.settings.enabled(type)
        // Example: with meal enabled, value is false and this copy has meal off; it is saved and
        // shown at once, with updating set to MEAL until the request returns.
        val previous = state.settings.updated(type, value)
        PushSettingsStore.save(AppContext.get(), type, value)
        mutableState.update { current ->
            current.copy(
                settings = previous,
                updating = type,
            )
        }
        viewModelScope.launch {
            when (val result = repository.update(type, value)) {
                is NetworkResult.Success -> {
                    val context = AppContext.get()
                    PushSettingsStore.save(context, result.data.settings)
                    // Only switching rest reminders off cancels the rest live activity, and only
                    // after the server accepts the change.
                    if (type == PushReminderType.REST && !value) {
                        LiveActivityNotification.cancelRest(AppContext.get())
                    }
                    mutableState.update { current ->
                        current.copy(
                            settings = result.data.settings,
                            updating = null,
                        )
                    }
                }
                is NetworkResult.Failure -> {
                    // The flipped type goes back to its earlier value in the store and the state,
                    // and the updating marker is cleared.
                    PushSettingsStore.save(AppContext.get(), type, !value)
                    mutableState.update { current ->
                        current.copy(
                            settings = current.settings.updated(type, !value),
                            updating = null,
                        )
                    }
                    showMessage(result.message?.takeIf(String::isNotBlank)
                        ?: AppContext.get().getString(R.string.push_settings_update_failed))
                }
            }
        }
    }

    companion object {
        private const val PUSH_TOKEN_WAIT_MILLIS = 8000L
    }
}
