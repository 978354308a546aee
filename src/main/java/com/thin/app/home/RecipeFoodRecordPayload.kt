/*
 * Holds a food record read by Gson, taking the food id from either the meal_food_id or
 * plan_food_id key. isEaten is an Int flag that defaults to 1, and the date is a plain string.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipeFoodRecordPayload(
    @SerializedName(value = "meal_food_id", alternate = ["plan_food_id"])
    val mealFoodId: Int = 0,
    @SerializedName("diet_record_id") val dietRecordId: Int = 0,
    @SerializedName("is_eaten") val isEaten: Int = 1,
    @SerializedName("record_date") val recordDate: String = "",
    @SerializedName("total_calories") val totalCalories: Double = 0.0
)
