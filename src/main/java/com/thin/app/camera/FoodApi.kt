/*
 * Declares the Retrofit endpoints for the diet features: recognizing food from an image URL or
 * from text, correcting a recognition, saving, editing and deleting diet records, managing the
 * personal food library, and browsing the food catalog. Every call suspends and returns its result
 * inside ApiEnvelope. Form-encoded calls send named fields. Body calls send a request object
 * serialized by the Retrofit converter. The recognition and correction calls return the same
 * RecognizeFoodPayload type, so a corrected result can be shown the same way as a first
 * recognition.
 */
package com.thin.app.camera

import com.google.gson.JsonObject
import com.thin.app.core.network.ApiEnvelope
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation, so the annotations here are the whole contract with the
 * server.
 */
interface FoodApi {
    /**
     * Image recognition and correction are the only calls that carry the 120-second read-timeout
     * header. Text recognition does not carry it. quick defaults to 1 unless the caller passes
     * another value.
     */
    @FormUrlEncoded
    @Headers("X-Client-Read-Timeout-Seconds: 120")
    @POST("app/v1/diet/recognize")
    suspend fun recognize(
        @Field("image_url") imageUrl: String,
        @Field("date") date: Long,
        @Field("quick") quick: Int = 1
    ): ApiEnvelope<RecognizeFoodPayload>

    /**
     * Takes free text instead of an image URL and returns the same payload type as image
     * recognition.
     */
    @FormUrlEncoded
    @POST("app/v1/diet/recognizeText")
    suspend fun recognizeText(
        @Field("content") content: String,
        @Field("date") date: Long,
        @Field("quick") quick: Int = 1
    ): ApiEnvelope<RecognizeFoodPayload>

    /**
     * Sends the user's description together with the item's current state, both the origin values
     * and the displayed values for each nutrient. Both sets are needed because the portion-scaled
     * figures and their unscaled source can differ.
     */
    @FormUrlEncoded
    @Headers("X-Client-Read-Timeout-Seconds: 120")
    @POST("app/v1/diet/correctRecognition")
    suspend fun correctRecognition(
        @Field("description") description: String,
        @Field("current_name") currentName: String,
        @Field("current_weight_g") currentWeightG: Double,
        @Field("current_origin_weight_g") currentOriginWeightG: Double,
        @Field("current_origin_calories") currentOriginCalories: Double,
        @Field("current_origin_carbohydrates") currentOriginCarbohydrates: Double,
        @Field("current_origin_protein") currentOriginProtein: Double,
        @Field("current_origin_fat") currentOriginFat: Double,
        @Field("current_origin_fiber") currentOriginFiber: Double,
        @Field("current_calories") currentCalories: Double,
        @Field("current_carbohydrates") currentCarbohydrates: Double,
        @Field("current_protein") currentProtein: Double,
        @Field("current_fat") currentFat: Double,
        @Field("current_fiber") currentFiber: Double,
        @Field("portion_percent") portionPercent: Int,
        @Field("meal_type") mealType: String,
        @Field("date") date: Long
    ): ApiEnvelope<RecognizeFoodPayload>

    /**
     * Unlike the form calls, this sends a JSON body and gets a raw JsonObject back, so the caller
     * must read the response fields itself.
     */
    @POST("app/v1/diet/manualSave")
    suspend fun manualSave(
        @Body request: ManualFoodSaveRequest
    ): ApiEnvelope<JsonObject>

    /**
     * The image, note and usage-suggestion fields may be null, and a null field is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("app/v1/diet/save")
    suspend fun saveDiet(
        @Field("name") name: String,
        @Field("date") date: Long,
        @Field("meal_type") mealType: String,
        @Field("weight_g") weightG: Double,
        @Field("origin_weight_g") originWeightG: Double,
        @Field("origin_calories") originCalories: Double,
        @Field("origin_carbohydrates") originCarbohydrates: Double,
        @Field("origin_protein") originProtein: Double,
        @Field("origin_fat") originFat: Double,
        @Field("origin_fiber") originFiber: Double,
        @Field("fiber") fiber: Double,
        @Field("portion_percent") portionPercent: Int,
        @Field("original_image_url") originalImageUrl: String?,
        @Field("image") image: String?,
        @Field("calories") calories: Double,
        @Field("carbohydrates") carbohydrates: Double,
        @Field("protein") protein: Double,
        @Field("fat") fat: Double,
        @Field("note") note: String?,
        @Field("usagesuggestions") usageSuggestions: String?,
        @Field("usagesuggestionsdesc") usageSuggestionsDesc: String?,
        @Field("usagesuggestionstip") usageSuggestionsTip: String?
    ): ApiEnvelope<Any>

    @FormUrlEncoded
    @POST("app/v1/diet/edit")
    suspend fun editDiet(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("date") date: Long?,
        @Field("meal_type") mealType: String,
        @Field("weight_g") weightG: Double,
        @Field("origin_weight_g") originWeightG: Double,
        @Field("origin_calories") originCalories: Double,
        @Field("origin_carbohydrates") originCarbohydrates: Double,
        @Field("origin_protein") originProtein: Double,
        @Field("origin_fat") originFat: Double,
        @Field("origin_fiber") originFiber: Double,
        @Field("fiber") fiber: Double,
        @Field("portion_percent") portionPercent: Int?,
        @Field("original_image_url") originalImageUrl: String?,
        @Field("image") image: String?,
        @Field("calories") calories: Double?,
        @Field("carbohydrates") carbohydrates: Double?,
        @Field("protein") protein: Double?,
        @Field("fat") fat: Double?,
        @Field("note") note: String?
    ): ApiEnvelope<Any>

    @FormUrlEncoded
    @POST("app/v1/diet/delete")
    suspend fun deleteDiet(
        @Field("id") id: Int
    ): ApiEnvelope<Any>

    /**
     * The response is a bare list of JsonObject, so each entry has to be parsed by the caller.
     */
    @GET("app/v1/foodLibrary/list")
    suspend fun foodLibrary(): ApiEnvelope<List<JsonObject>>

    /**
     * All parameters default to null and are sent only when non-null. A caller can therefore pass
     * only a record id, or only the food's own values. The Kotlin parameter recordId is sent as
     * food_id.
     */
    @FormUrlEncoded
    @POST("app/v1/foodLibrary/save")
    suspend fun saveToFoodLibrary(
        @Field("food_id") recordId: Int? = null,
        @Field("name") name: String? = null,
        @Field("original_image_url") originalImageUrl: String? = null,
        @Field("image") imageUrl: String? = null,
        @Field("calories") calories: Double? = null,
        @Field("carbohydrates") carbohydrates: Double? = null,
        @Field("protein") protein: Double? = null,
        @Field("fat") fat: Double? = null,
        @Field("fiber") fiber: Double? = null,
        @Field("portion_percent") portionPercent: Int? = null
    ): ApiEnvelope<Any>

    @GET("app/v1/foodCatalog/categories")
    suspend fun foodCatalogCategories(): ApiEnvelope<JsonObject>

    /**
     * The server returns one page at a time, defaulting to page 1 with 50 items. A null type or
     * keyword leaves that filter out of the query string.
     */
    @GET("app/v1/foodCatalog/foods")
    suspend fun foodCatalogFoods(
        @Query("type") type: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50
    ): ApiEnvelope<JsonObject>

    /**
     * Adds a catalog food to the diet through a JSON body, and the response is returned as a raw
     * JsonObject.
     */
    @POST("app/v1/foodCatalog/addToDiet")
    suspend fun addFoodCatalogToDiet(
        @Body request: FoodCatalogAddToDietRequest
    ): ApiEnvelope<JsonObject>

    /**
     * Creates a user-defined catalog food from the given request body.
     */
    @POST("app/v1/foodCatalog/custom/create")
    suspend fun createCustomFood(
        @Body request: CustomFoodCreateRequest
    ): ApiEnvelope<JsonObject>

    /**
     * Deletes a user-defined catalog food. This is separate from deleteFromFoodLibrary, which
     * removes a food library entry by its id.
     */
    @POST("app/v1/foodCatalog/custom/delete")
    suspend fun deleteCustomFood(
        @Body request: CustomFoodDeleteRequest
    ): ApiEnvelope<Any>

    /**
     * Takes the id of the food library entry to remove.
     */
    @FormUrlEncoded
    @POST("app/v1/foodLibrary/delete")
    suspend fun deleteFromFoodLibrary(
        @Field("id") id: Int
    ): ApiEnvelope<Any>
}
