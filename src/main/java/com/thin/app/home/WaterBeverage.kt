/*
 * Gson model for a beverage that maps snake_case JSON keys to properties; iconUrl, colorHex and
 * source may be null.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class WaterBeverage(
    val id: String,
    val name: String,
    val icon: String,
    @SerializedName("icon_url") val iconUrl: String?,
    @SerializedName("color_hex") val colorHex: String?,
    val source: String?,
    @SerializedName("sort_order") val sortOrder: Int,
)
