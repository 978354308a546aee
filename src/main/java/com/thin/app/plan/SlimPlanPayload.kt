/*
 * Defines the plan fields sent to or read from the server through Gson, mapping camelCase
 * properties to snake_case JSON keys with SerializedName; every field is nullable and defaults to
 * null.
 */
package com.thin.app.plan

import com.google.gson.annotations.SerializedName

/**
 * Any field can be left out, so a partial payload can be built.
 */
data class SlimPlanPayload(
    val gender: Int? = null,
    val birthday: String? = null,
    val age: Int? = null,
    val height: Double? = null,
    val weight: Double? = null,
    val goal: String? = null,
    @SerializedName("activity_level")
    val activityLevel: String? = null,
    @SerializedName("target_weight")
    val targetWeight: Double? = null,
    @SerializedName("goal_days")
    val goalDays: Int? = null,
    @SerializedName("calorie_target")
    val calorieTarget: Int? = null,
    @SerializedName("water_target")
    val waterTarget: Int? = null,
    @SerializedName("step_target")
    val stepTarget: Int? = null,
    @SerializedName("meal_scenarios")
    val mealScenarios: String? = null,
)
