/*
 * Retrofit endpoint requesting upload credentials for a file extension, with is_avatar defaulting
 * to 0.
 */
package com.thin.app.core.network

import retrofit2.http.GET
import retrofit2.http.Query

interface AlyUploadApi {
    @GET("app/v1/aliyun/token")
    suspend fun alyToken(
        @Query("ext") ext: String,
        @Query("is_avatar") isAvatar: Int = 0
    ): ApiEnvelope<AlyInfoBean>
}
