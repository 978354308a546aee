/*
 * Holds the slider bounds, the recommended offset and the texts that one goal's target screen
 * shows.
 */
package com.thin.app.home

data class CalorieTargetConfig(
    val startAdjustment: Int,
    val endAdjustment: Int,
    val recommendedAdjustment: Int,
    val title: String,
    val description: String,
    val startCaption: String,
    val endCaption: String,
    val recommendationTitle: String,
    val recommendationDescription: String
)
