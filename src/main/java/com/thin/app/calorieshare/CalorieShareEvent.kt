/*
 * Gson model of one share event, with snake_case JSON keys mapped through SerializedName.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareEvent(
    @SerializedName("event_id") val eventId: String = "",
    val type: String = "",
    val direction: String = "incoming",
    @SerializedName("emoji_code") val emojiCode: String = "",
    val text: String = "",
    @SerializedName("occurred_at") val occurredAt: String = ""
)
