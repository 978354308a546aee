/*
 * Builds and updates a user's amount choice for a library item and turns it into an add-to-diet
 * request. The quantity is counted in the item's portion unit when it has a unit code and a
 * positive unitGrams, and in grams otherwise.
 */
package com.thin.app.camera

internal fun FoodCollectionSelection.withAmount(grams: Double, usePortion: Boolean): FoodCollectionSelection {
    // For example, 300 g with unitGrams 150 gives quantity 2 in the item's unit.
    val canUsePortion = usePortion && item.portionUnitCode.isNotBlank() && item.unitGrams > 0.0
    return copy(
        grams = grams,
        quantity = if (canUsePortion) grams / item.unitGrams else grams,
        unitCode = if (canUsePortion) item.portionUnitCode else "g"
    )
}

internal fun FoodCollectionSelection.toAddToDietItem(images: ManualFoodImageUrls): FoodCatalogAddToDietItem {
    return FoodCatalogAddToDietItem(
        itemId = item.id.toString(),
        quantity = quantity,
        unitCode = unitCode,
        imageUrl = images.imageUrl,
        originalImageUrl = images.originalImageUrl
    )
}

internal fun FoodLibraryItem.defaultSelection(): FoodCollectionSelection {
    val grams = defaultWeight()
    val canUsePortion = portionUnitCode.isNotBlank() && unitGrams > 0.0
    return FoodCollectionSelection(
        item = this,
        grams = grams,
        quantity = if (canUsePortion) grams / unitGrams else grams,
        unitCode = if (canUsePortion) portionUnitCode else "g"
    )
}

/**
 * An id of 0 falls back to the data class hashCode.
 */
internal fun FoodLibraryItem.stableKey(): Int = id.takeIf { it != 0 } ?: hashCode()

internal fun FoodLibraryItem.defaultWeight(): Double {
    return food.weightG?.takeIf { it > 0.0 }
        ?: food.originWeightG?.takeIf { it > 0.0 }
        ?: 100.0
}
