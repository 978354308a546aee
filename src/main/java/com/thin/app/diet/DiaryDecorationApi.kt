/*
 * Retrofit endpoints that list diary backgrounds and stickers and save an image URL as a new
 * background via a form field, with each reply wrapped in ApiEnvelope.
 */
package com.thin.app.diet

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface DiaryDecorationApi {
    @GET("app/v1/background/list")
    suspend fun backgrounds(): ApiEnvelope<List<DiaryBackground>>

    @GET("app/v1/sticker/list")
    suspend fun stickers(): ApiEnvelope<List<DiarySticker>>

    @FormUrlEncoded
    @POST("app/v1/background/save")
    suspend fun saveBackground(@Field("image_url") url: String): ApiEnvelope<DiaryBackground>
}
