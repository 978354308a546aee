/*
 * Describes one meal in a custom recipe plan, with its calories and the foods it contains.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * id is filled from either the id or the plan_meal_id JSON key.
 */
data class CustomRecipeMealPayload(
    @SerializedName(value = "id", alternate = ["plan_meal_id"]) val id: Int = 0,
    @SerializedName("meal_type") val mealType: String = "",
    @SerializedName("meal_type_text") val mealTypeText: String = "",
    val calories: Double = 0.0,
    val image: String? = null,
    val foods: List<CustomRecipeFoodPayload> = emptyList()
)
