/*
 * Callback that asks the activity to load records, passing the stored next value to loadRecords.
 */
package com.thin.app.sport

internal class LoadRecordsNextAction(
    private val activity: SportActivity,
    private val next: String
) : () -> Unit {
    override fun invoke() = activity.loadRecords(next)
}
