/*
 * Holds one beverage icon name plus an optional image location from "icon_url".
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class WaterBeverageIcon(
    val icon: String,
    @SerializedName("icon_url")
    val iconUrl: String?
)
