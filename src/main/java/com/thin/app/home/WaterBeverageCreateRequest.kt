/*
 * Gson request body for creating a beverage, with colorHex sent as color_hex.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class WaterBeverageCreateRequest(
    val name: String,
    val icon: String,
    @SerializedName("color_hex") val colorHex: String,
)
