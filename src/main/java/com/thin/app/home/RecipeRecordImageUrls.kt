/*
 * Pairs a recipe record's image URL with its original image URL; both are required.
 */
package com.thin.app.home

data class RecipeRecordImageUrls(
    val imageUrl: String,
    val originalImageUrl: String
)
