/*
 * Ignores its Unit value, sets RESULT_OK on the activity, then finishes it.
 */
package com.thin.app.sport

import android.app.Activity

class DeleteFinishAction(
    private val activity: SportActivity,
) : (Unit) -> Unit {
    override fun invoke(value: Unit) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
