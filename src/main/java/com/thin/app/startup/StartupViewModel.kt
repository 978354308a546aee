/*
 * Runs the startup sequence. It loads remote config first, then signs in a guest, refreshes the
 * logged-in user, or routes to login. Progress goes out through state for the UI to observe.
 */
package com.thin.app.startup

import androidx.lifecycle.viewModelScope

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 文件说明：管理启动页事件流状态。
 */
class StartupViewModel(
    private val repository: StartupRepository = StartupRepository(),
    private val sessions: SessionManager = SessionManager.get()
) : BaseViewModel() {
    /**
     * Starts as Idle, moves to Loading, and ends as either Error or Complete. Nothing here resets
     * it.
     */
    private val mutableState = MutableStateFlow<StartupState>(StartupState.Idle)
    val state: StateFlow<StartupState> = mutableState.asStateFlow()

    fun start() {
        // Repeat calls are ignored while a run is loading. A call made after Error or Complete
        // runs the whole sequence again.
        if (mutableState.value == StartupState.Loading) return

        viewModelScope.launch {
            mutableState.value = StartupState.Loading
            // Config must load before any session call. A failure ends the run with its message.
            when (val config = repository.loadConfig()) {
                is NetworkResult.Success -> AppRemoteConfig.update(config.data)
                is NetworkResult.Failure -> {
                    mutableState.value = StartupState.Error(config.message)
                    return@launch
                }
            }

            val destination = if (!sessions.isLoggedIn()) {
                // After an explicit logout the user goes to login instead of being signed in again
                // as a guest.
                if (sessions.wasExplicitlyLoggedOut()) {
                    StartupDestination.LOGIN
                } else {
                    when (val guest = repository.guestLogin()) {
                        is NetworkResult.Success -> StartupDestination.MAIN
                        is NetworkResult.Failure -> {
                            mutableState.value = StartupState.Error(guest.message)
                            return@launch
                        }
                    }
                }
            } else {
                when (val refresh = repository.refreshLoggedInUser()) {
                    is NetworkResult.Success -> StartupDestination.MAIN
                    is NetworkResult.Failure -> {
                        mutableState.value = StartupState.Error(refresh.message)
                        return@launch
                    }
                }
            }

            // Reached only when every step succeeded.
            mutableState.value = StartupState.Complete(destination)
        }
    }
}
