/*
 * Runs one network request. On success it hands the data to the callback. On failure it replaces
 * the activity content with a status view that offers retry.
 */
package com.thin.app.sport

import com.thin.app.core.network.NetworkResult

class SportLoader<T>(
    private val activity: SportActivity,
    private val request: suspend () -> NetworkResult<T>,
    private val onSuccess: (T) -> Unit,
) {
    suspend fun run() {
        when (val result = request()) {
            is NetworkResult.Success -> onSuccess(result.data)
            is NetworkResult.Failure -> {
                val ui = activity.ui
                activity.content.removeAllViews()
                // Retry passes the same request and callback back to the activity's load.
                ui.addRow(activity.content, ui.status("运动数据暂时无法加载") { activity.load(request, onSuccess) })
            }
        }
    }
}
