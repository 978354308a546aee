/*
 * Pairs a source meal food id with a target food id under snake_case JSON keys.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipeFoodReplacement(
    @SerializedName("source_meal_food_id") val sourceMealFoodId: Int,
    @SerializedName("target_food_id") val targetFoodId: Int
)
