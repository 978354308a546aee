/*
 * Declares Retrofit suspend endpoints for guest login, sending an SMS code, mobile login and phone
 * rebinding. Each response is wrapped in ApiEnvelope, and the login calls carry a LoginPayload.
 */
package com.thin.app.login

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 登录相关接口。 */
interface LoginApi {
    @POST("app/v1/login/guest")
    suspend fun guestLogin(): ApiEnvelope<LoginPayload>

    /**
     * The form-encoded calls send their fields in the POST body.
     */
    @FormUrlEncoded
    @POST("app/v1/sms/send")
    suspend fun sendSmsCode(
        @Field("mobile") mobile: String,
        @Field("verify") captca: String,
        @Field("event") templateKey: String,
        @Field("tokenvv") tokenvv: String,
    ): ApiEnvelope<Any?>

    @FormUrlEncoded
    @POST("app/v1/login/mobile")
    suspend fun mobileLogin(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
    ): ApiEnvelope<LoginPayload>

    /**
     * This call sends all of its values as URL query parameters.
     */
    @GET("app/v1/user/changeMobile")
    suspend fun bindPhone(
        @Query("type") systemtype: String,
        @Query("token") token: String,
        @Query("accessToken") password: String,
        @Query("mobile") mobile: String,
        @Query("captcha") captcha: String,
    ): ApiEnvelope<Any?>
}
