/*
 * Request body that names the custom food to delete by id.
 */
package com.thin.app.camera

import com.google.gson.annotations.SerializedName

data class CustomFoodDeleteRequest(
    @SerializedName("food_id") val foodId: Int
)
