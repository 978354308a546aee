/*
 * Retrofit endpoint that posts a form-encoded record date and returns the check-in payload in an
 * envelope.
 */
package com.thin.app.checkin

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DietCheckInApi {
    @FormUrlEncoded
    @POST("app/v1/diet/checkIn")
    suspend fun checkIn(
        @Field("record_date") recordDate: String,
    ): ApiEnvelope<DietCheckInPayload>
}
