/*
 * Nested nutrient amounts for a food, each null when its key is absent.
 */
package com.thin.app.home

data class DietNutrientsPayload(
    val fiber: Double? = null,
    val carbohydrates: Double? = null,
    val protein: Double? = null,
    val fat: Double? = null
)
