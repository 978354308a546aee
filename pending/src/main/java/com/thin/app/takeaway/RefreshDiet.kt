/*
 * Fetches today's diet, then calls evaluate only if the fetch succeeded and the signed-in user is
 * still userId. Whatever the result, a pending refresh is cleared and posted again.
 */
package com.thin.app.takeaway

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository

private suspend fun TakeawayAccessibilityService.refreshDietFor(userId: String) {
    val result = HomeRepository().dietToday(TakeawayLockStore.today())
    if (result is NetworkResult.Success && SessionManager.get().currentSession()?.userId == userId) evaluate()
    if (refreshPending) { refreshPending = false; handler.post { refreshDiet(true) } }
}
