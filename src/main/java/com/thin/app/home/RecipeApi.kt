/*
 * Declares the Retrofit endpoints for custom recipes, library recipes and the active recipe plan
 * as suspend calls, each wrapping its result in ApiEnvelope. Reads use GET with query parameters
 * and changes use form-encoded POST. Most recipe edits return a whole CustomRecipePayload, so one
 * response is enough to redraw the recipe. No state is kept here, since Retrofit builds the
 * implementation from these annotations.
 */
package com.thin.app.home

import com.google.gson.JsonObject
import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface RecipeApi {
    /**
     * Sent as one form POST carrying a header that names a 120-second read timeout. Retrofit
     * leaves out any field whose argument is null, so save_manual_target, strict_calorie_target
     * and the macro targets go only when given. Diet, allergen, meal-count and scenario choices
     * travel as plain strings, so any encoding of several values is up to the caller.
     */
    @FormUrlEncoded
    @Headers("X-Client-Read-Timeout-Seconds: 120")
    @POST("app/v1/customRecipe/generate")
    suspend fun generateCustomRecipe(
        @Field("calorie_target") calorieTarget: Int,
        @Field("save_manual_target") saveManualTarget: Int?,
        @Field("strict_calorie_target") strictCalorieTarget: Int?,
        @Field("protein_target") proteinTarget: Double?,
        @Field("fat_target") fatTarget: Double?,
        @Field("carbs_target") carbsTarget: Double?,
        @Field("days") days: Int,
        @Field("start_date") startDate: String,
        @Field("diet_preference") dietPreference: String,
        @Field("food_allergens") foodAllergens: String,
        @Field("meals_per_day") mealsPerDay: String,
        @Field("meal_scenarios") mealScenarios: String,
        @Field("client_request_id") clientRequestId: String
    ): ApiEnvelope<CustomRecipePayload>

    /**
     * When callers leave out page and limit, they are sent as 1 and 20.
     */
    @GET("app/v1/customRecipe/list")
    suspend fun customRecipeList(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): ApiEnvelope<CustomRecipeListPayload>

    @GET("app/v1/customRecipe/detail")
    suspend fun customRecipeDetail(@Query("id") id: Int): ApiEnvelope<CustomRecipePayload>

    /**
     * A null exclude_food_id or target_food_id is dropped from the form, so a swap can go out with
     * only the meal food id and the demand text.
     */
    @FormUrlEncoded
    @POST("app/v1/customRecipe/swapFood")
    suspend fun swapFood(
        @Field("meal_food_id") mealFoodId: Int,
        @Field("exclude_food_id") excludeFoodId: Int?,
        @Field("target_food_id") targetFoodId: Int?,
        @Field("demand") demand: String?
    ): ApiEnvelope<CustomRecipePayload>

    /**
     * food_id is always sent, while meal_food_id and plan_food_id go only when non-null, so
     * callers pass whichever of them they hold.
     */
    @FormUrlEncoded
    @POST("app/v1/customRecipe/removeFood")
    suspend fun removeFood(
        @Field("food_id") foodId: Int,
        @Field("meal_food_id") mealFoodId: Int?,
        @Field("plan_food_id") planFoodId: Int?
    ): ApiEnvelope<CustomRecipePayload>

    @FormUrlEncoded
    @POST("app/v1/customRecipe/restoreFood")
    suspend fun restoreFood(
        @Field("meal_food_id") mealFoodId: Int
    ): ApiEnvelope<CustomRecipePayload>

    @FormUrlEncoded
    @POST("app/v1/customRecipe/swapMeal")
    suspend fun swapMeal(@Field("meal_id") mealId: Int): ApiEnvelope<CustomRecipePayload>

    /**
     * The defaults ask for the first page of ten suggestions.
     */
    @FormUrlEncoded
    @POST("app/v1/customRecipe/recommendFood")
    suspend fun recommendFood(
        @Field("meal_food_id") mealFoodId: Int,
        @Field("demand") demand: String,
        @Field("limit") limit: Int = 10,
        @Field("page") page: Int = 1
    ): ApiEnvelope<RecipeFoodRecommendationPayload>

    @FormUrlEncoded
    @POST("app/v1/customRecipe/recordFood")
    suspend fun recordRecipeFood(
        @Field("meal_food_id") mealFoodId: Int,
        @Field("record_date") recordDate: String,
        @Field("record_time") recordTime: String
    ): ApiEnvelope<RecipeFoodRecordPayload>

    /**
     * A null keyword or need_vip leaves that query parameter out, so a call with no arguments
     * lists without those filters.
     */
    @GET("app/v1/newRecipe/list")
    suspend fun newRecipeList(
        @Query("keyword") keyword: String? = null,
        @Query("need_vip") needVip: Int? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): ApiEnvelope<NewRecipeListPayload>

    @GET("app/v1/newRecipe/detail")
    suspend fun newRecipeDetail(@Query("id") id: Int): ApiEnvelope<NewRecipePayload>

    /**
     * The payload is typed Any?, so this call declares no payload shape for callers to read.
     */
    @FormUrlEncoded
    @POST("app/v1/customRecipe/delete")
    suspend fun deleteCustomRecipe(@Field("id") id: Int): ApiEnvelope<Any?>

    /**
     * Returns the payload as a raw, nullable JsonObject, so callers parse it themselves and must
     * handle null.
     */
    @GET("app/v1/recipePlan/current")
    suspend fun currentRecipePlan(): ApiEnvelope<JsonObject?>

    @FormUrlEncoded
    @POST("app/v1/recipePlan/set")
    suspend fun setRecipePlan(
        @Field("recipe_id") recipeId: Int,
        @Field("recipe_type") recipeType: String,
        @Field("start_date") startDate: String,
        @Field("replace_existing") replaceExisting: Int,
        @Field("plan_name") planName: String?,
        @Field("food_replacements") foodReplacements: String
    ): ApiEnvelope<RecipePlanPayload>

    @FormUrlEncoded
    @POST("app/v1/recipePlan/swapMeal")
    suspend fun swapPlanMeal(
        @Field("plan_meal_id") planMealId: Int
    ): ApiEnvelope<CustomRecipePayload>

    /**
     * Asks for three suggestions by default, fewer than the ten of recommendFood.
     */
    @FormUrlEncoded
    @POST("app/v1/newRecipe/recommendFood")
    suspend fun recommendNewRecipeFood(
        @Field("recipe_id") recipeId: Int,
        @Field("source_meal_food_id") sourceMealFoodId: Int,
        @Field("demand") demand: String,
        @Field("limit") limit: Int = 3
    ): ApiEnvelope<RecipeFoodRecommendationPayload>

    /**
     * Both image URL fields are non-null Strings, so a caller without an image must still pass
     * some string.
     */
    @FormUrlEncoded
    @POST("app/v1/recipePlan/recordFood")
    suspend fun recordPlanFood(
        @Field("plan_food_id") planFoodId: Int,
        @Field("record_date") recordDate: String,
        @Field("record_time") recordTime: String,
        @Field("image_url") imageUrl: String,
        @Field("original_image_url") originalImageUrl: String
    ): ApiEnvelope<RecipeFoodRecordPayload>
}
