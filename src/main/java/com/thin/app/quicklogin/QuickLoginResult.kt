/*
 * Outcome of a quick-login attempt. With out variance, Failure and Cancelled fit any T.
 */
package com.thin.app.quicklogin

sealed interface QuickLoginResult<out T> {
    data class Success<T>(val data: T) : QuickLoginResult<T>
    data class Failure(val message: String) : QuickLoginResult<Nothing>
    data object Cancelled : QuickLoginResult<Nothing>
}
