/*
 * Suspending call that fetches move details for the given seed through the activity's repository.
 */
package com.thin.app.sport

import com.thin.app.core.network.NetworkResult

class SportMoveRequest(
    private val activity: SportActivity,
    private val seed: String,
) {
    suspend operator fun invoke(): NetworkResult<SportMoveDetail> = activity.repository.move(seed)
}
