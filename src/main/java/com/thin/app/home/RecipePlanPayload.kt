/*
 * Gson model of one recipe plan, nested in the plan status payload, carrying plan dates, day
 * count, VIP and activity flags, and per-day calorie targets.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipePlanPayload(
    @SerializedName("plan_id") val planId: Int = 0,
    @SerializedName("recipe_id") val recipeId: Int = 0,
    @SerializedName("recipe_type") val recipeType: String = "",
    @SerializedName("recipe_name") val recipeName: String = "",
    @SerializedName("plan_start_date", alternate = ["start_date"]) val startDate: String = "",
    @SerializedName("plan_end_date", alternate = ["end_date"]) val endDate: String = "",
    @SerializedName("plan_days", alternate = ["days"]) val days: Int = 0,
    @SerializedName("plan_name") val planName: String = "",
    @SerializedName("need_vip") val needVip: Int = 1,
    @SerializedName("is_active") val isActive: Int = 1,
    @SerializedName("is_expired") val isExpired: Int = 0,
    @SerializedName("target_date") val targetDate: String = "",
    @SerializedName("calorie_target") val calorieTarget: Int = 0,
    @SerializedName("daily_calorie_targets") val dailyCalorieTargets: List<RecipeDailyCalorieTargetPayload> = emptyList()
)
