/*
 * Declares the Retrofit endpoints for reading the cycle snapshot and the user profile, and for
 * posting cycle changes. Every call passes a PrivateAccountRequest as a request tag, so it travels
 * with the OkHttp request instead of being sent as a parameter. Retrofit leaves null query values
 * out of the URL.
 */
package com.thin.app.period

import com.thin.app.core.network.ApiEnvelope
import com.thin.app.core.network.PrivateAccountRequest
import com.thin.app.startup.StartupLoginPayload
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Tag

interface PeriodApi {
    @GET("app/v1/menstrual/snapshot")
    suspend fun snapshot(
        @Tag account: PrivateAccountRequest?,
        @Query("month") month: String?,
        @Query("date") date: String?
    ): ApiEnvelope<PeriodSnapshot>

    @GET("app/v1/user/info")
    suspend fun profile(@Tag account: PrivateAccountRequest?): ApiEnvelope<StartupLoginPayload>

    /**
     * Sends the action together with base_revision and client_request_id, and returns a new
     * snapshot. Retrofit omits any null date, cycle_id, duration_days or symptoms field from the
     * form.
     */
    @FormUrlEncoded
    @POST("app/v1/menstrual/cycles/action")
    suspend fun cycleAction(
        @Tag body: PrivateAccountRequest?,
        @Field("action") action: String,
        @Field("base_revision") revision: Long,
        @Field("client_request_id") clientRequestId: String,
        @Field("month") month: String,
        @Field("date") date: String?,
        @Field("cycle_id") cycleId: String?,
        @Field("duration_days") durationDays: Int?,
        @Field("symptoms") symptomsJson: String?
    ): ApiEnvelope<PeriodSnapshot>
}
