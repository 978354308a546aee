/*
 * A recipe day and its meals, defaulting to day 0 and no meals.
 */
package com.thin.app.home

data class NewRecipeDayPayload(
    val day: Int = 0,
    val meals: List<NewRecipeMealPayload> = emptyList(),
)
