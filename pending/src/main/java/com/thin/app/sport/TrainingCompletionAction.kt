/*
 * Completion handler that closes the activity when the record is already saved, and otherwise
 * calls saveTrainingRecord instead of finishing.
 */
package com.thin.app.sport

internal class TrainingCompletionAction(
    private val saved: Boolean,
    private val activity: SportActivity
) : () -> Unit {
    override fun invoke() {
        if (saved) {
            activity.finish()
        } else {
            activity.saveTrainingRecord()
        }
    }
}
