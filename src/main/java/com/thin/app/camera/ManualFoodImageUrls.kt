/*
 * Immutable pair of two image URL strings, the original and one other.
 */
package com.thin.app.camera

data class ManualFoodImageUrls(
    val originalImageUrl: String,
    val imageUrl: String
)
