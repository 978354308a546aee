/*
 * Sends the uploaded outlined image URL and the date to the recognize endpoint, asking for a
 * single meal row.
 */
package com.thin.app.camera

import com.thin.app.core.network.ApiEnvelope

private suspend fun recognizeFoodResult(
    repository: FoodRepository,
    outlinedUrl: String,
    date: Long
): ApiEnvelope<RecognizeFoodPayload> {
    return repository.api.recognize(
        imageUrl = outlinedUrl,
        date = date,
        mealsRows = 1
    )
}
