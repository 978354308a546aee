/*
 * Describes one custom recipe plan in a list response, mapping snake_case JSON keys onto Kotlin
 * properties.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON keeps its default value; needVip
 * falls back to 1.
 */
data class CustomRecipeListItemPayload(
    val id: Int = 0,
    val name: String = "",
    val image: String? = null,
    val days: Int = 0,
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    @SerializedName("calorie_target") val calorieTarget: Double = 0.0,
    @SerializedName("need_vip") val needVip: Int = 1,
    @SerializedName("created_at") val createdAt: Long = 0,
    val createtime: Long = 0
)
