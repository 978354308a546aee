/*
 * Runs food photo recognition in the view model's scope and reports each result once, as an
 * Outcome event on a buffered channel that is exposed as a Flow. recognize passes both image paths
 * and a timestamp built from the preferred record date to the repository. A success carries both
 * paths and the recognized state. Failure code 200001 becomes VipRequired, and any other failure
 * shows a message and becomes Failure.
 */
package com.thin.app.camera

import androidx.lifecycle.viewModelScope
import com.thin.app.R
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class FoodCameraViewModel(
    private val repository: FoodRepository = FoodRepository(),
) : BaseViewModel() {
    sealed interface Outcome {
        data class Success(
            val cutoutPath: String,
            val originalPath: String,
            val state: FoodRecognizeUiState,
        ) : Outcome
        data object VipRequired : Outcome
        data class Failure(val message: String) : Outcome
    }

    /**
     * receiveAsFlow hands each outcome to a single collector with no replay, and the buffer holds
     * outcomes sent while no one collects.
     */
    private val outcomeChannel = Channel<Outcome>(Channel.BUFFERED)
    val outcome: Flow<Outcome> = outcomeChannel.receiveAsFlow()

    fun recognize(originalPath: String, cutoutPath: String, preferredRecordDate: String?) {
        viewModelScope.launch {
            when (val result = repository.recognizeImage(originalPath, cutoutPath, recordTimestampSeconds(preferredRecordDate))) {
                is NetworkResult.Success -> {
                    outcomeChannel.send(
                        Outcome.Success(
                            cutoutPath = cutoutPath,
                            originalPath = originalPath,
                            state = result.data.withPreferredRecordDate(preferredRecordDate),
                        ),
                    )
                }

                is NetworkResult.Failure -> {
                    val vipCode = result.code
                    // Server code signalling that food analysis requires a VIP membership
                    if (vipCode == 200001) {
                        outcomeChannel.send(Outcome.VipRequired)
                        // Leaving here skips the toast and the Failure event, so the VIP case
                        // emits exactly one outcome.
                        return@launch
                    }
                    // A blank or empty server message falls back to the localized generic
                    // recognition error.
                    val message = result.message.ifBlank {
                        AppContext.get().getString(R.string.food_result_recognize_failed)
                    }
                    showMessage(message)
                    outcomeChannel.send(Outcome.Failure(message))
                }
            }
        }
    }
}
