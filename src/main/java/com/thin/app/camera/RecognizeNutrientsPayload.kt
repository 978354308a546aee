/*
 * Holds optional macronutrient amounts, each null unless supplied.
 */
package com.thin.app.camera

data class RecognizeNutrientsPayload(
    val carbohydrates: Double? = null,
    val protein: Double? = null,
    val fat: Double? = null,
    val fiber: Double? = null,
)
