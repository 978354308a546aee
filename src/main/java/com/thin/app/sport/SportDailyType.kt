/*
 * Gson-mapped daily sport type; thumbnail_url maps to thumbnailUrl and optional fields default to
 * null.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportDailyType(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    val met: Double? = null
)
