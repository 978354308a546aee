/*
 * Gson body entry for one food added to a diet record; quantity is read together with unitCode.
 */
package com.thin.app.camera

import com.google.gson.annotations.SerializedName

data class FoodCatalogAddToDietItem(
    @SerializedName("food_id") val foodId: String,
    @SerializedName("quantity") val quantity: Double,
    @SerializedName("unit_code") val unitCode: String,
    @SerializedName("image") val image: String,
    @SerializedName("original_image_url") val originalImageUrl: String,
)
