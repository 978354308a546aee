/*
 * Retrofit interface for the fasting backend. It covers the plan catalogue, the user's plan,
 * notices, starting, ending and saving a fast, and paged records and stats. Every call is a
 * suspend function that returns an ApiEnvelope around a typed payload. The write calls are
 * form-encoded and address a plan instance by its id.
 */
package com.thin.app.fasting

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FastingApi {
    @GET("app/v1/fasting/plans")
    suspend fun plans(): ApiEnvelope<FastingPlans>

    @GET("app/v1/fasting/my-plan")
    suspend fun myPlan(): ApiEnvelope<FastingMyPlan>

    @FormUrlEncoded
    @POST("app/v1/fasting/my-plan/update")
    suspend fun update(
        @Field("plan_instance_id") instanceId: String,
        @Field("plan_id") planId: String?,
        @Field("planned_start_at") plannedStartAt: Long?,
    ): ApiEnvelope<FastingMyPlan>

    @GET("app/v1/fasting/notices")
    suspend fun notices(): ApiEnvelope<FastingNotices>

    @FormUrlEncoded
    @POST("app/v1/fasting/start")
    suspend fun start(@Field("plan_instance_id") instanceId: String): ApiEnvelope<FastingMyPlan>

    @FormUrlEncoded
    @POST("app/v1/fasting/end")
    suspend fun end(@Field("plan_instance_id") instanceId: String, @Field("ended_at") endedAt: Long, @Field("save_record") saveRecord: Int): ApiEnvelope<FastingEnd>

    @FormUrlEncoded
    @POST("app/v1/fasting/save")
    suspend fun save(@Field("plan_instance_id") instanceId: String, @Field("completed_at") completedAt: Long): ApiEnvelope<FastingCompletion>

    @GET("app/v1/fasting/records")
    suspend fun records(@Query("date") date: Long, @Query("limit") limit: Int, @Query("cursor") cursor: String?): ApiEnvelope<FastingRecords>

    @GET("app/v1/fasting/stats")
    suspend fun stats(@Query("period") period: String, @Query("date") date: Long): ApiEnvelope<FastingStats>
}
