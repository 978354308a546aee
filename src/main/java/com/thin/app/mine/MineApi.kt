/*
 * Retrofit endpoints for account actions: logout, profile edits and account deletion, each
 * returning an untyped envelope.
 */
package com.thin.app.mine

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface MineApi {
    @GET("app/v1/user/logout")
    suspend fun logout(): ApiEnvelope<Any?>

    /**
     * Nickname and avatar share the profile endpoint, and each sends only its own form field.
     */
    @FormUrlEncoded
    @POST("app/v1/user/profile")
    suspend fun changeNickname(@Field("nickname") nickname: String): ApiEnvelope<Any?>

    @FormUrlEncoded
    @POST("app/v1/user/profile")
    suspend fun changeAvatar(@Field("avatar") avatarUrl: String): ApiEnvelope<Any?>

    @POST("app/v1/user/logoffAccount")
    suspend fun deleteUser(): ApiEnvelope<Any?>

}
