/*
 * Saves a catalog item into the food library under the given image URLs, with its nutrition scaled
 * to the item's portion.
 */
package com.thin.app.camera

import com.thin.app.core.network.ApiEnvelope

internal suspend fun saveCatalogFoodToLibrary(
    item: FoodLibraryItem,
    repository: FoodRepository,
    images: ManualFoodImageUrls
): ApiEnvelope<*> {
    val uiState = item.toUiState()
    val nutritionBaseline = uiState.nutritionBaseline
    // Each nutrient is scaled from the baseline by uiState.percent, and percent is also sent, so
    // the request carries both the scaled values and the portion they reflect.
    return repository.api.saveToFoodLibrary(
        name = uiState.foodName,
        originalImageUrl = images.originalImageUrl,
        imageUrl = images.imageUrl,
        calories = nutritionBaseline.scale(nutritionBaseline.calories, uiState.percent),
        carbohydrates = nutritionBaseline.scale(nutritionBaseline.carbohydrates, uiState.percent),
        protein = nutritionBaseline.scale(nutritionBaseline.protein, uiState.percent),
        fat = nutritionBaseline.scale(nutritionBaseline.fat, uiState.percent),
        fiber = nutritionBaseline.scale(nutritionBaseline.fiber, uiState.percent),
        portionPercent = uiState.percent
    )
}
