/*
 * Holds one diet record as exchanged as JSON through Gson, keeping weight and each nutrient twice,
 * as a current value and an origin_ value, plus two image links, record time, meal type, portion
 * percent and a nested DietFoodPayload.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class DietRecordPayload(
  @SerializedName("weight_g") val weightG: Double? = null,
  @SerializedName("origin_weight_g") val originWeightG: Double? = null,
  val id: Int? = null,
  val calories: Double? = null,
  val carbohydrates: Double? = null,
  val protein: Double? = null,
  val fat: Double? = null,
  val fiber: Double? = null,
  @SerializedName("origin_calories") val originCalories: Double? = null,
  @SerializedName("origin_carbohydrates") val originCarbohydrates: Double? = null,
  @SerializedName("origin_protein") val originProtein: Double? = null,
  @SerializedName("origin_fat") val originFat: Double? = null,
  @SerializedName("origin_fiber") val originFiber: Double? = null,
  @SerializedName("image_url") val imageUrl: String? = null,
  @SerializedName("original_image_url") val originalImageUrl: String? = null,
  @SerializedName("record_time") val recordTime: String? = null,
  @SerializedName("meal_type") val mealType: String? = null,
  @SerializedName("portion_percent") val portionPercent: Int? = null,
  val food: DietFoodPayload? = null,
)
