/*
 * Suspending call that deletes one record, by its id, through the activity's repository.
 */
package com.thin.app.sport

import com.thin.app.core.network.NetworkResult

class SportRecordDeleteRequest(
    private val activity: SportActivity,
    private val record: SportRecord,
) {
    suspend operator fun invoke(): NetworkResult<Unit> = activity.repository.delete(record.id)
}
