/*
 * Callback that reloads records by calling the activity's loadRecords with its default arguments.
 */
package com.thin.app.sport

internal class LoadRecordsResetAction(
    private val activity: SportActivity
) : () -> Unit {
    override fun invoke() = activity.loadRecords()
}
