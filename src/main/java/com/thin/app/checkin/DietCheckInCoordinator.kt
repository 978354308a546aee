/*
 * Runs check-in bookkeeping after a diet save. It posts to the event bus only when the result
 * carries a payload and asks for a celebration.
 */
package com.thin.app.checkin

import com.thin.app.core.common.ext.EventBusExtend

object DietCheckInCoordinator {

    /**
     * Records a successful diet save and posts a check-in event when the result asks for a celebration.
     */
    fun onDietSaved(recordDate: String) {
        val repo = DietCheckInRepository()
        val result = repo.recordSuccessfulDiet(recordDate)
        val payload = result.payload ?: return
        if (result.shouldCelebrate) {
            EventBusExtend.postToBus(DietCheckInEvent(payload))
        }
    }
}
