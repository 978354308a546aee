package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * 自定义食谱详情，字段按 snake_case 解析，并兼容部分备用字段名。
 */
data class CustomRecipePayload(
    @SerializedName(value = "id", alternate = ["recipe_id"])
    val id: Int = 0,
    @SerializedName(value = "name", alternate = ["plan_name", "recipe_name"])
    val name: String = "",
    @SerializedName(value = "plan_start_date", alternate = ["start_date"])
    val startDate: String = "",
    @SerializedName(value = "plan_end_date", alternate = ["end_date"])
    val endDate: String = "",
    @SerializedName(value = "plan_days", alternate = ["days"])
    val days: Int = 0,
    @SerializedName("need_vip")
    val needVip: Int = 1,
    @SerializedName("meals_per_day")
    val mealsPerDay: String = "3",
    @SerializedName("diet_preference")
    val dietPreference: String? = null,
    @SerializedName("food_allergens")
    val foodAllergens: String? = null,
    @SerializedName("meal_scenarios")
    val mealScenarios: String? = null,
    @SerializedName("calorie_target")
    val calorieTarget: Double = 0.0,
    @SerializedName("protein_target")
    val proteinTarget: Double = 0.0,
    @SerializedName("fat_target")
    val fatTarget: Double = 0.0,
    @SerializedName("carbs_target")
    val carbsTarget: Double = 0.0,
    @SerializedName("days_meals")
    val daysMeals: List<CustomRecipeDayPayload> = emptyList()
)
