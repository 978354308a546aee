/*
 * Retrofit endpoints for the startup flow, each wrapped in ApiEnvelope; guest login and user
 * refresh share StartupLoginPayload.
 */
package com.thin.app.startup

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.GET
import retrofit2.http.POST

interface StartupApi {
    @GET("app/v1/config/android")
    suspend fun config(): ApiEnvelope<Map<String, Any?>>

    @POST("app/v1/login/guest")
    suspend fun guestLogin(): ApiEnvelope<StartupLoginPayload>

    @GET("app/v1/user/info")
    suspend fun refreshUser(): ApiEnvelope<StartupLoginPayload>
}
