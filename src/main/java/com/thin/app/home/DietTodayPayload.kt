/*
 * Holds one day's diet summary parsed from JSON, with snake_case keys mapped by @SerializedName
 * onto camelCase properties.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so callers must handle absent values, including a
 * missing records list.
 */
data class DietTodayPayload(
    val date: String? = null,
    @SerializedName("calorie_status")
    val calorieStatus: String? = null,
    val records: List<DietRecordPayload>? = null,
    @SerializedName("total_calories")
    val totalCalories: Double? = null,
    @SerializedName("calorie_target")
    val calorieTarget: Double? = null,
    @SerializedName("consume_target")
    val consumeTarget: Double? = null,
    @SerializedName("water_target")
    val waterTarget: Double? = null,
    @SerializedName("step_target")
    val stepTarget: Double? = null,
    @SerializedName("remaining_calories")
    val remainingCalories: Double? = null,
)
