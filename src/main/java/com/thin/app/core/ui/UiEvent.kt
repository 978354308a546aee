/*
 * Sealed set of UI requests: show a message, toggle or relabel loading, open a fragment by class
 * name with optional arguments and title, finish, or go back.
 */
package com.thin.app.core.ui

import android.os.Bundle

sealed interface UiEvent {
    data class Message(val message: String) : UiEvent
    data class Loading(val show: Boolean, val message: String? = null) : UiEvent
    data class LoadingText(val message: String?) : UiEvent
    data class Container(
        val fragmentClassName: String,
        val arguments: Bundle? = null,
        val title: String? = null,
    ) : UiEvent
    data object Finish : UiEvent
    data object BackPressed : UiEvent
}
