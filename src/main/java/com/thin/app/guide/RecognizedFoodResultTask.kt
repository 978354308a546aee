/*
 * Waits for the recognized-food bitmap, stores it on the activity, then tries to start the
 * recognizing effect.
 */
package com.thin.app.guide

class RecognizedFoodResultTask(
    private val activity: GuideActivity,
    private val freezeGeneration: Int
) {
    suspend fun run() {
        val result = activity.prepareRecognizedFood().await()
        // The result is dropped if the activity is closing or has left step 2.
        if (activity.isFinishing || activity.isDestroyed || activity.guideStep != 2) return

        activity.recognizingResultBitmap = result
        activity.pendingGuideRecognitionBitmap = result
        activity.tryStartGuideRecognizingEffect(freezeGeneration)
    }
}
