/*
 * Routes each calorie-share endpoint of CalorieShareApi through safeApiCall, or through
 * safeApiCallIgnoreData for the calls whose response body is not used, so callers get the
 * wrapper's result type instead of raw responses.
 */
package com.thin.app.calorieshare

import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData
import java.util.UUID

/**
 * The api parameter defaults to a client built by NetworkModule, and any other CalorieShareApi can
 * be passed in its place.
 */
class CalorieShareRepository(
    private val api: CalorieShareApi = NetworkModule.create(CalorieShareApi::class.java)
) {
    suspend fun overview() = safeApiCall { api.overview() }

    suspend fun bind(inviteCode: String) = safeApiCall {
        api.bind(inviteCode)
    }

    suspend fun unbind() = safeApiCallIgnoreData {
        api.unbind()
    }

    suspend fun detail(date: String) = safeApiCall {
        api.detail(date)
    }

    suspend fun settings() = safeApiCall {
        api.settings()
    }

    suspend fun updateSettings(
        shareCalories: Int?,
        shareWater: Int?,
        shareFoodStickers: Int?
    ) = safeApiCall {
        api.updateSettings(shareCalories, shareWater, shareFoodStickers)
    }

    suspend fun updateRemark(value: String) = safeApiCall {
        api.updateRemark(value)
    }

    suspend fun sendEmoji(code: String) = safeApiCall {
        // A new random UUID is generated on every call, so even repeated emoji sends each carry a
        // distinct value.
        api.sendEmoji(code, UUID.randomUUID().toString())
    }

    suspend fun history(cursor: String? = null) = safeApiCall {
        api.history(cursor)
    }

    suspend fun markViewed(date: String) = safeApiCallIgnoreData {
        api.markViewed(date)
    }

    suspend fun widget() = safeApiCall {
        api.widget()
    }

    suspend fun remindRecord() = safeApiCallIgnoreData {
        // Like sendEmoji, each call sends its own freshly generated UUID.
        api.remindRecord(UUID.randomUUID().toString())
    }
}
