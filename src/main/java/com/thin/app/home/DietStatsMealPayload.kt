/*
 * Per-meal statistic read through Gson: a meal_type key with nullable calories and percent.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class DietStatsMealPayload(
  @SerializedName("meal_type") val mealType: String? = null,
  val calories: Double? = null,
  val percent: Double? = null,
)
