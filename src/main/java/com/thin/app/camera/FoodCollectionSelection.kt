/*
 * Pairs an item with its grams, and its quantity in a unit code.
 */
package com.thin.app.camera

internal data class FoodCollectionSelection(
    val item: FoodLibraryItem,
    val grams: Double,
    val quantity: Double = grams,
    val unitCode: String = "g"
)
