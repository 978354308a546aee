/*
 * Gson model of one day's shared data for a user: share flags, calories against target, water,
 * nutrition and diet records. Every parameter has a default, so Kotlin provides a no-argument
 * constructor, and fields missing from the JSON keep these defaults.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareDailyData(
    val user: CalorieShareUser? = null,
    @SerializedName("share_calories") val shareCalories: Int = 1,
    @SerializedName("share_water") val shareWater: Int = 1,
    @SerializedName("share_food_stickers") val shareFoodStickers: Int = 1,
    @SerializedName("consumed_kcal") val consumedKcal: Int = 0,
    @SerializedName("target_kcal") val targetKcal: Int = 0,
    @SerializedName("water_ml") val waterMl: Int? = null,
    @SerializedName("water_target_ml") val waterTargetMl: Int? = null,
    val nutrition: CalorieShareNutrition = CalorieShareNutrition(),
    @SerializedName("diet_records") val dietRecords: List<CalorieShareDietRecord> = emptyList()
)
