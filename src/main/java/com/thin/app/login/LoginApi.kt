/*
 * Declares Retrofit suspend endpoints for guest login, sending an SMS code, mobile login and phone
 * rebinding. Each response is wrapped in ApiEnvelope, and the login calls carry a LoginPayload.
 */
package com.thin.app.login

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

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
     * This call sends all of its values as form fields, so the token stays out of the URL.
     */
    @FormUrlEncoded
    @POST("app/v1/user/changeMobile")
    suspend fun bindPhone(
        @Field("type") systemtype: String,
        @Field("token") token: String,
        @Field("accessToken") password: String,
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
    ): ApiEnvelope<Any?>
}
