/*
 * Opens a record's detail by launching the RECORD_DETAIL page through recordDetailLauncher,
 * passing the record id in the sport_record extra.
 */
package com.thin.app.sport

internal class RecordOpenAction(
    private val activity: SportActivity
) : (SportRecord) -> Unit {
    override fun invoke(record: SportRecord) {
        activity.recordDetailLauncher.launch(
            SportActivity.intentFor(
                activity,
                SportActivity.Page.RECORD_DETAIL
            ).putExtra("sport_record", record.id)
        )
    }
}
