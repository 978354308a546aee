/*
 * Gson model of eaten carbohydrate, protein and fat, each with its own target.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareNutrition(
    val carbohydrates: Double = 0.0,
    val protein: Double = 0.0,
    val fat: Double = 0.0,
    @SerializedName("carbohydrates_target") val carbohydratesTarget: Double = 150.0,
    @SerializedName("protein_target") val proteinTarget: Double = 75.0,
    @SerializedName("fat_target") val fatTarget: Double = 33.0
)
