/*
 * Call outcome: Success holds parsed data; Failure holds a message, an optional code and the
 * cause.
 */
package com.thin.app.core.network

sealed interface NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>

    data class Failure(
        val message: String,
        val code: Int? = null,
        val cause: Throwable? = null,
    ) : NetworkResult<Nothing>
}
