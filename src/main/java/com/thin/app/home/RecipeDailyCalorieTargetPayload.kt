/*
 * Gson-mapped calorie target for one plan date, where missing fields default to empty and zero.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipeDailyCalorieTargetPayload(
    @SerializedName("plan_date") val planDate: String = "",
    @SerializedName("calorie_target") val calorieTarget: Int = 0
)
