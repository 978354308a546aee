/*
 * Runs a suspending request for SportActivity and passes its result to the success or failure
 * callback, then clears busy.
 */
package com.thin.app.sport

import com.thin.app.core.network.NetworkResult

internal suspend fun SportActivity.submitRequest(
    request: suspend () -> NetworkResult<*>,
    onSuccess: (Any?) -> Unit,
    onFailure: (NetworkResult.Failure) -> Unit,
) {
    try {
        when (val result = request()) {
            is NetworkResult.Success -> onSuccess(result.data)
            is NetworkResult.Failure -> onFailure(result)
        }
    } finally {
        // This sits in finally, so busy resets even if the request or a callback throws.
        busy = false
    }
}
