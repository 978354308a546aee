/*
 * Drives the calorie-share detail screen. load puts a date's detail into a StateFlow, sendEmoji
 * reports each accepted code on a SharedFlow, and loadHistory passes the history to a callback.
 * Every call launches in viewModelScope, and every failure goes to showMessage instead of state.
 */
package com.thin.app.calorieshare

import androidx.lifecycle.viewModelScope
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CalorieShareDetailViewModel(
    private val repository: CalorieShareRepository = CalorieShareRepository()
) : BaseViewModel() {
    private val mutableState = MutableStateFlow(CalorieShareDetailUiState())
    val state: StateFlow<CalorieShareDetailUiState> = mutableState.asStateFlow()
    /**
     * extraBufferCapacity of 1 lets emit return without suspending, and with no replay a code
     * emitted while nothing collects is dropped.
     */
    private val mutableSentEmoji = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val sentEmoji: SharedFlow<String> = mutableSentEmoji.asSharedFlow()
    /**
     * Last date sent to markViewed, so reloading the same date does not mark it again.
     */
    private var viewedDate = ""

    fun load(date: String) {
        viewModelScope.launch {
            mutableState.value = mutableState.value.copy(loading = true)
            when (val result = repository.detail(date)) {
                is NetworkResult.Success -> {
                    // A fresh state both clears loading and replaces any earlier detail.
                    mutableState.value = CalorieShareDetailUiState(detail = result.data)
                    if (viewedDate != date) {
                        viewedDate = date
                        repository.markViewed(date)
                    }
                }
                is NetworkResult.Failure -> {
                    // On failure the earlier detail stays shown and only loading is cleared.
                    mutableState.value = mutableState.value.copy(loading = false)
                    showMessage(result.message)
                }
            }
        }
    }

    fun sendEmoji(code: String) {
        // Codes outside CalorieShareEmoji.values return quietly, with no request and no message.
        if (code !in CalorieShareEmoji.values) return
        viewModelScope.launch {
            when (val result = repository.sendEmoji(code)) {
                is NetworkResult.Success -> mutableSentEmoji.emit(code)
                is NetworkResult.Failure -> showMessage(result.message)
            }
        }
    }

    /**
     * onResult runs only on success and is never called after a failure.
     */
    fun loadHistory(onResult: (CalorieShareHistoryPayload) -> Unit) {
        viewModelScope.launch {
            when (val result = repository.history()) {
                is NetworkResult.Success -> onResult(result.data)
                is NetworkResult.Failure -> showMessage(result.message)
            }
        }
    }
}
