/*
 * Holds one food entry decoded from JSON by Gson. Every property is nullable and defaults to null,
 * so a missing key leaves it null. Snake_case keys map through @SerializedName, while unannotated
 * names such as fiber, name and note match their JSON key exactly.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

/**
 * Weights and macronutrient amounts are doubles and portionPercent is an integer. Fiber is read
 * both here and inside nutrients, independently.
 */
data class DietFoodPayload(
    @SerializedName("weight_g")
    val weightG: Double? = null,
    @SerializedName("origin_weight_g")
    val originWeightG: Double? = null,
    @SerializedName("origin_calories")
    val originCalories: Double? = null,
    @SerializedName("origin_carbohydrates")
    val originCarbohydrates: Double? = null,
    @SerializedName("origin_protein")
    val originProtein: Double? = null,
    @SerializedName("origin_fat")
    val originFat: Double? = null,
    @SerializedName("origin_fiber")
    val originFiber: Double? = null,
    val fiber: Double? = null,
    val name: String? = null,
    val image: String? = null,
    @SerializedName("original_image_url")
    val originalImageUrl: String? = null,
    val calories: Double? = null,
    val carbohydrates: Double? = null,
    val protein: Double? = null,
    val fat: Double? = null,
    val note: String? = null,
    val nutrients: DietNutrientsPayload? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("portion_percent")
    val portionPercent: Int? = null,
    @SerializedName("meal_type")
    val mealType: String? = null
)
