/*
 * Retrofit suspend endpoints that post form-encoded plan, target and weight data, each reply
 * wrapped in an ApiEnvelope.
 */
package com.thin.app.plan

import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PlanApi {
    /**
     * Sends the whole plan in one post. Height, weight and target weight travel as text, so
     * callers must format them first; PlanMapper.decimal produces one-decimal text such as "70.5".
     */
    @POST("app/v1/diet/saveSlimPlan")
    @FormUrlEncoded
    suspend fun saveSlimPlan(
        @Field("gender") gender: Int,
        @Field("birthday") birthday: String,
        @Field("age") age: Int,
        @Field("height") height: String,
        @Field("weight") weight: String,
        @Field("goal") targetType: String,
        @Field("activity_level") activityLevel: String,
        @Field("target_weight") targetWeight: String,
        @Field("goal_days") duration: Int,
        @Field("calorie_target") calorieTarget: Int,
        @Field("water_target") waterTarget: Int,
        @Field("step_target") stepTarget: Int,
        @Field("meal_scenarios") mealScenarios: String?,
    ): ApiEnvelope<SlimPlanPayload>

    /**
     * Changes only the three daily targets and leaves the other plan fields out of the request.
     */
    @POST("app/v1/diet/setTarget")
    @FormUrlEncoded
    suspend fun setTargets(
        @Field("calorie_target") calorieTarget: Int,
        @Field("water_target") waterTarget: Int,
        @Field("step_target") stepTarget: Int,
    ): ApiEnvelope<PlanTargetUpdatePayload>

    /**
     * Records one weight reading. record_date is text, which PlanMapper.todayDate builds as a
     * four-digit year, then a two-digit month and day.
     */
    @POST("app/v1/weight/save")
    @FormUrlEncoded
    suspend fun saveWeight(
        @Field("weight") weight: String,
        @Field("record_date") recordDate: String,
    ): ApiEnvelope<Any?>
}
