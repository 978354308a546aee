/*
 * Pairs a beverage id with its position, written under the "sort_order" key.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class WaterBeverageSortItem(
    val id: String,
    @SerializedName("sort_order") val sortOrder: Int
)
