/*
 * Gson request body that adds several foods to one meal; timezone defaults to Asia/Shanghai unless
 * the caller passes another.
 */
package com.thin.app.camera

import com.google.gson.annotations.SerializedName

data class FoodCatalogAddToDietRequest(
    @SerializedName("request_id") val requestId: String,
    @SerializedName("date") val date: Long,
    @SerializedName("meal_type") val mealType: String,
    @SerializedName("timezone") val timezone: String = "Asia/Shanghai",
    @SerializedName("items") val items: List<FoodCatalogAddToDietItem>,
)
