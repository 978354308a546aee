/*
 * Declares the sport feature's suspend Retrofit endpoints for catalog, plans, moves, records and
 * daily summary, each wrapped in ApiEnvelope. It also merges a day's server burn summary with
 * localSteps.
 */
package com.thin.app.sport

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SportApi {
    @GET("app/v1/sport/catalog")
    suspend fun catalog(): ApiEnvelope<SportCatalog>

    @GET("app/v1/sport/plans/custom")
    suspend fun custom(): ApiEnvelope<SportPlan>

    @POST("app/v1/sport/plans/custom/save")
    suspend fun saveCustom(@Body body: SportPlanWrite): ApiEnvelope<SportPlan>

    @GET("app/v1/sport/plans/popular")
    suspend fun popular(): ApiEnvelope<SportPresetList>

    @GET("app/v1/sport/plans/popular/{id}")
    suspend fun popularDetail(@Path("id") id: String): ApiEnvelope<SportPresetDetail>

    @POST("app/v1/sport/plans/preferences")
    suspend fun savePreferences(@Body body: SportPreferencesWrite): ApiEnvelope<Any?>

    @GET("app/v1/sport/moves/{id}")
    suspend fun move(@Path("id") id: String): ApiEnvelope<SportMoveDetail>

    @POST("app/v1/sport/records/preview")
    suspend fun preview(@Body body: SportRecordWrite): ApiEnvelope<SportRecord>

    @POST("app/v1/sport/records/add")
    suspend fun add(@Body body: SportRecordWrite): ApiEnvelope<SportRecord>

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so each of these
     * filters can be omitted independently.
     */
    @GET("app/v1/sport/records")
    suspend fun records(
        @Query("type") type: String?,
        @Query("date") date: String?,
        @Query("time_zone") timeZone: String?,
        @Query("cursor") cursor: String?
    ): ApiEnvelope<SportRecords>

    @GET("app/v1/sport/records/{id}")
    suspend fun record(@Path("id") id: String): ApiEnvelope<SportRecord>

    @POST("app/v1/sport/records/{id}/delete")
    suspend fun delete(@Path("id") id: String): ApiEnvelope<Any?>

    @GET("app/v1/sport/summary")
    suspend fun summary(
        @Query("date") date: String?,
        @Query("time_zone") timeZone: String?
    ): ApiEnvelope<SportDaySummary>
}

/**
 * Each figure counts only if finite and non-negative. Steps fall back to localSteps, and activity
 * falls back to the sum of whichever of exercise and steps survived. For example, exercise 120, no
 * server steps, localSteps 30 and no activity gives 150. Returns null when no activity value can
 * be formed, such as a null server with null localSteps.
 */
internal fun resolveActivityBurn(
    date: String,
    server: SportDaySummary?,
    localSteps: Int?
): SportDaySummary? {
    val exercise = server?.exerciseKcal?.validCalories()
    val steps = server?.stepsKcal?.validCalories() ?: localSteps?.toDouble()?.validCalories()
    val activity = server?.activityKcal?.validCalories()
        ?: listOfNotNull(exercise, steps).takeIf { it.isNotEmpty() }?.sum()
    return activity?.let { SportDaySummary(date, exercise, steps, it) }
}

internal fun Double.validCalories(): Double? = takeIf { it.isFinite() && it >= 0 }
