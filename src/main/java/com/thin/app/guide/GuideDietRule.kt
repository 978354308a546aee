/*
 * One diet preference as GuideNutritionPlanRules describes it: its display name (also the API
 * value), how foods are screened and how meals are paired.
 */
package com.thin.app.guide

data class GuideDietRule(
    val name: String,
    val screening: String,
    val pairing: String,
)
