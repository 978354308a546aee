/*
 * Failure callback for SportActivity requests that ignores the failure details and shows one fixed
 * notice.
 */
package com.thin.app.sport

import com.thin.app.core.network.NetworkResult

internal class SportActivitySubmitFailure(private val activity: SportActivity) : (NetworkResult.Failure) -> Unit {
    override fun invoke(it: NetworkResult.Failure) {
        activity.notice("操作失败，请重试")
    }
}
