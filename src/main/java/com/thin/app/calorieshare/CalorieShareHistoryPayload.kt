/*
 * Gson model of one history page, holding the messages, a paging cursor and a more-available flag.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareHistoryPayload(
    val items: List<CalorieShareMessage> = emptyList(),
    @SerializedName("next_cursor") val nextCursor: String = "",
    @SerializedName("has_more") val hasMore: Boolean = false
)
