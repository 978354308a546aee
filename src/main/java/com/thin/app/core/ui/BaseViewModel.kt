/*
 * Gives view models a one-way event pipe to their screen: each helper wraps a UiEvent, offers it
 * to a buffered channel, and the screen collects the events. trySend never suspends, so an event
 * is dropped when the buffer is full, and .let {} discards the send result so every helper returns
 * Unit.
 */
package com.thin.app.core.ui

import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

open class BaseViewModel : ViewModel() {
    fun showLoading(message: String?=null) = eventChannel.trySend(UiEvent.Loading(true,message)).let {}
    fun setLoadingText(message: String?) = eventChannel.trySend(UiEvent.LoadingText(message)).let {}
    fun hideLoading() = eventChannel.trySend(UiEvent.Loading(false)).let {}
    fun showMessage(message: String) = eventChannel.trySend(UiEvent.Message(message)).let {}
    fun onBackPressed() = eventChannel.trySend(UiEvent.BackPressed).let {}
    fun finish() = eventChannel.trySend(UiEvent.Finish).let {}
    fun startContainerActivity(
        fragmentClassName: String,
        arguments: Bundle? = null,
        title: String? = null
    ) = eventChannel
        .trySend(UiEvent.Container(fragmentClassName, arguments, title)).let {}

    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to exactly one collector, and events sent while nothing
     * collects wait in the buffer.
     */
    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()
}
