/*
 * Gson-serializable body for saving a manually logged food item, with each Kotlin property mapped
 * to a snake_case JSON key through SerializedName.
 */
package com.thin.app.camera

import com.google.gson.annotations.SerializedName

/**
 * Name, unit, quantity, calories and request ID are required, while weight and the three
 * macronutrient values may be null; timezone falls back to Asia/Shanghai when the caller omits it.
 */
data class ManualFoodSaveRequest(
    @SerializedName("date") val date: Long,
    @SerializedName("meal_type") val mealType: String,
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
