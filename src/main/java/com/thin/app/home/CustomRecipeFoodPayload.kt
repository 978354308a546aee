/*
 * Gson maps one food entry of a plan meal from snake_case JSON keys, carrying its portion, unit,
 * grams, nutrients, eaten flag and optional diet record id.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * id is read from either the id or the plan_food_id JSON key, and defaults apply when keys are
 * absent.
 */
data class CustomRecipeFoodPayload(
    @SerializedName(value = "id", alternate = ["plan_food_id"]) val id: Int = 0,
    @SerializedName("source_meal_food_id") val sourceMealFoodId: Int = 0,
    @SerializedName("food_id") val foodId: Int = 0,
    val name: String = "",
    val role: String? = null,
    val image: String? = null,
    val portion: Double = 0.0,
    val unit: String? = null,
    @SerializedName("unit_text") val unitText: String? = null,
    val grams: Double = 0.0,
    val calories: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    val carbs: Double = 0.0,
    @SerializedName("is_eaten") val isEaten: Int = 0,
    @SerializedName("diet_record_id") val dietRecordId: Int? = null
)
