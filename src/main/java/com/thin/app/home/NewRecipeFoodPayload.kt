/*
 * One food in a recipe meal, parsed by Gson, with nutrition values as doubles.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * isEaten is an Int flag that defaults to 0, and dietRecordId stays null unless it is supplied.
 */
data class NewRecipeFoodPayload(
    val id: Int = 0,
    @SerializedName("food_id")
    val foodId: Int = 0,
    val name: String = "",
    val image: String? = null,
    val portion: Double = 0.0,
    val unit: String? = null,
    @SerializedName("unit_text")
    val unitText: String? = null,
    val calories: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    val carbs: Double = 0.0,
    @SerializedName("is_eaten")
    val isEaten: Int = 0,
    @SerializedName("diet_record_id")
    val dietRecordId: Int? = null,
)
