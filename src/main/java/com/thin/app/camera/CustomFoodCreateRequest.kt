/*
 * Request body for creating a custom food, serialized by Gson under the snake_case keys given in
 * each annotation. Weight and the three macros may be null, and timezone is Asia/Shanghai unless
 * the caller passes another value.
 */
package com.thin.app.camera

import com.google.gson.annotations.SerializedName

data class CustomFoodCreateRequest(
    @SerializedName("name") val name: String,
    @SerializedName("image") val image: String,
    @SerializedName("original_image_url") val originalImageUrl: String,
    @SerializedName("unit_code") val unitCode: String,
    @SerializedName("unit_name") val unitName: String,
    @SerializedName("quantity") val quantity: Double,
    @SerializedName("weight_g") val weightG: Double?,
    @SerializedName("calories") val calories: Double,
    @SerializedName("carbohydrates") val carbohydrates: Double?,
    @SerializedName("protein") val protein: Double?,
    @SerializedName("fat") val fat: Double?,
    @SerializedName("request_id") val requestId: String,
    @SerializedName("timezone") val timezone: String = "Asia/Shanghai"
)
