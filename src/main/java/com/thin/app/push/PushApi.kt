/*
 * Declares the Retrofit calls for the push endpoints: binding and unbinding this device, reading
 * and changing reminder settings, and clearing the badge. Form-encoded calls send target as
 * android unless the caller passes another value, and every response comes wrapped in ApiEnvelope.
 */
package com.thin.app.push

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

internal interface PushApi {
    @FormUrlEncoded
    @POST("app/v1/push/bind")
    suspend fun bind(
        @Field("device_token") deviceToken: String,
        @Field("target") target: String = "android",
    ): ApiEnvelope<PushSettingsPayload>

    @FormUrlEncoded
    @POST("app/v1/push/unbind")
    suspend fun unbind(
        @Field("target") target: String = "android",
    ): ApiEnvelope<Any>

    @GET("app/v1/push/settings")
    suspend fun settings(): ApiEnvelope<PushSettingsPayload>

    /**
     * Retrofit leaves out null form fields, so callers set only the reminder types they change;
     * the reply carries a settings payload.
     */
    @FormUrlEncoded
    @POST("app/v1/push/settings")
    suspend fun updateSettings(
        @Field("meal") meal: Int? = null,
        @Field("weight") weight: Int? = null,
        @Field("water") water: Int? = null,
        @Field("sedentary") sedentary: Int? = null,
        @Field("rest") rest: Int? = null,
    ): ApiEnvelope<PushSettingsPayload>

    @FormUrlEncoded
    @POST("app/v1/push/badgeClear")
    suspend fun clearBadge(
        @Field("target") target: String = "android",
    ): ApiEnvelope<Any>
}
