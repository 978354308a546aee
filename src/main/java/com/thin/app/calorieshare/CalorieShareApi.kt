/*
 * Declares the Retrofit calls for calorie sharing with a bound partner. They read the overview,
 * settings, one day's detail, paged history and widget data, and they post setting changes,
 * reminders, emoji, viewed marks, binding by invite code, a remark and unbind. Every call suspends
 * and returns its payload wrapped in ApiEnvelope.
 */
package com.thin.app.calorieshare

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CalorieShareApi {
    @GET("app/v1/calorieShare/overview")
    suspend fun overview(): ApiEnvelope<CalorieShareOverviewPayload>

    @GET("app/v1/calorieShare/settings")
    suspend fun settings(): ApiEnvelope<CalorieShareSettingsPayload>

    @FormUrlEncoded
    @POST("app/v1/calorieShare/settings")
    suspend fun updateSettings(
        @Field("share_calories") shareCalories: Int? = null,
        @Field("share_water") shareWater: Int? = null,
        @Field("share_food_stickers") shareFoodStickers: Int? = null
    ): ApiEnvelope<CalorieShareSettingsPayload>

    @GET("app/v1/calorieShare/detail")
    suspend fun detail(@Query("date") date: String?): ApiEnvelope<CalorieShareDetailPayload>

    /**
     * Cursor paging: Retrofit leaves a null cursor out of the query string, and the page size
     * defaults to 50.
     */
    @GET("app/v1/calorieShare/history")
    suspend fun history(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 50
    ): ApiEnvelope<CalorieShareHistoryPayload>

    @FormUrlEncoded
    @POST("app/v1/calorieShare/remindRecord")
    suspend fun remindRecord(@Field("client_message_id") clientMessageId: String?): ApiEnvelope<Any?>

    /**
     * The client message id travels with the emoji, and the reply carries the resulting message,
     * which may be null.
     */
    @FormUrlEncoded
    @POST("app/v1/calorieShare/emoji/send")
    suspend fun sendEmoji(
        @Field("emoji_code") emojiCode: String?,
        @Field("client_message_id") clientMessageId: String?
    ): ApiEnvelope<CalorieShareMessage?>

    @FormUrlEncoded
    @POST("app/v1/calorieShare/view")
    suspend fun markViewed(@Field("date") date: String?): ApiEnvelope<Any?>

    @GET("app/v1/calorieShare/widget")
    suspend fun widget(): ApiEnvelope<CalorieShareWidgetPayload>

    /**
     * Binding by invite code answers with a full overview payload rather than an empty body.
     */
    @FormUrlEncoded
    @POST("app/v1/calorieShare/bind")
    suspend fun bind(@Field("invite_code") inviteCode: String?): ApiEnvelope<CalorieShareOverviewPayload>

    @FormUrlEncoded
    @POST("app/v1/calorieShare/remark")
    suspend fun updateRemark(@Field("remark") remark: String?): ApiEnvelope<CalorieShareSettingsPayload>

    @POST("app/v1/calorieShare/unbind")
    suspend fun unbind(): ApiEnvelope<Any?>
}
