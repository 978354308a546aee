/*
 * Bundles one date's widget data: nullable self and friend entries, plus an updated_at timestamp
 * string.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareWidgetPayload(
    val date: String = "",
    val self: CalorieShareWidgetUser? = null,
    val friend: CalorieShareWidgetUser? = null,
    @SerializedName("updated_at")
    val updatedAt: String = ""
)
