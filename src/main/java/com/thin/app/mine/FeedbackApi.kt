/*
 * Retrofit endpoint that submits user feedback as a form-encoded POST.
 */
package com.thin.app.mine

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FeedbackApi {
    /**
     * Both fields are sent form-encoded, and the response data is left untyped.
     */
    @FormUrlEncoded
    @POST("app/v1/feedback/save")
    suspend fun save(@Field("content") content: String, @Field("images") images: String): ApiEnvelope<Any?>
}
