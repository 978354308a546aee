/*
 * Wraps FeedbackApi so callers get a NetworkResult instead of a raw envelope.
 */
package com.thin.app.mine

import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCallIgnoreData

class FeedbackRepository(
    private val api: FeedbackApi = NetworkModule.create(FeedbackApi::class.java)
) {
    /**
     * Response data is discarded, so only success or failure reaches the caller.
     */
    suspend fun save(content: String, images: String): NetworkResult<Unit> {
        return safeApiCallIgnoreData { api.save(content, images) }
    }
}
