/*
 * Stores the chosen filter on the activity before reloading, so loadRecords sees the new value.
 */
package com.thin.app.sport

internal class RecordFilterChangedAction(
    private val activity: SportActivity
) : (String) -> Unit {
    override fun invoke(filter: String) {
        activity.recordFilter = filter
        activity.loadRecords()
    }
}
