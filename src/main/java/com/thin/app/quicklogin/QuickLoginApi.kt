/*
 * Retrofit endpoint that posts the carrier token and access code and returns the login response in
 * an ApiEnvelope.
 */
package com.thin.app.quicklogin

import com.thin.app.core.network.ApiEnvelope

import retrofit2.http.Body
import retrofit2.http.POST

/** 易盾一键登录换票 */
interface QuickLoginApi {
    @POST("app/v1/login/oneClick")
    suspend fun exchange(@Body request: QuickLoginExchangeRequest): ApiEnvelope<QuickLoginResponse>
}
