/*
 * One nutrient statistic: value, target and percent, each nullable and defaulting to null.
 */
package com.thin.app.home

data class DietStatsNutritionItemPayload(
  val value: Double? = null,
  val target: Double? = null,
  val percent: Double? = null,
)
