/*
 * Holds one titled notice read from JSON, with order taken from sort_order.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingNotice(
    @SerializedName("notice_id") val id: String,
    val title: String,
    val content: String,
    @SerializedName("sort_order") val order: Int
)
