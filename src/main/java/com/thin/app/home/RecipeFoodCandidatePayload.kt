/*
 * Holds one recipe food candidate as read by Gson; SerializedName maps the snake_case JSON keys,
 * and every field has a default value.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipeFoodCandidatePayload(
    @SerializedName("food_id") val foodId: Int = 0,
    val name: String = "",
    val image: String? = null,
    val portion: Double = 0.0,
    val unit: String? = null,
    @SerializedName("unit_text") val unitText: String? = null,
    val grams: Double = 0.0,
    val calories: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    val carbs: Double = 0.0,
)
