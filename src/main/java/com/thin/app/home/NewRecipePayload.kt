/*
 * A full recipe record read by Gson, carrying a flat meals list, per-day meal lists and nested
 * display info.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class NewRecipePayload(
    val id: Int = 0,
    val name: String = "",
    val image: String? = null,
    @SerializedName("need_vip") val needVip: Int = 0,
    @SerializedName("suitable_for") val suitableFor: String? = null,
    @SerializedName("unsuitable_for") val unsuitableFor: String? = null,
    val description: String? = null,
    val duration: String? = null,
    val effect: String? = null,
    @SerializedName("user_count") val userCount: Int = 0,
    val days: Int = 0,
    @SerializedName("display_info") val displayInfo: NewRecipeDisplayInfoPayload? = null,
    val meals: List<NewRecipeMealPayload> = emptyList(),
    @SerializedName("days_meals") val daysMeals: List<NewRecipeDayPayload> = emptyList()
)
