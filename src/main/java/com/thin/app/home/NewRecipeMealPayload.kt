/*
 * One meal of a recipe, tagged with its day number, which Gson maps from snake_case keys.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class NewRecipeMealPayload(
    val id: Int = 0,
    val day: Int = 0,
    @SerializedName("meal_type") val mealType: String = "",
    @SerializedName("meal_type_text") val mealTypeText: String = "",
    val image: String? = null,
    val foods: List<NewRecipeFoodPayload> = emptyList()
)
