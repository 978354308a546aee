/*
 * Gson model of one history message. Sender may be null, and direction and type default to
 * incoming and emoji.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareMessage(
    @SerializedName("message_id") val messageId: String = "",
    val sender: CalorieShareUser? = null,
    val direction: String = "incoming",
    val type: String = "emoji",
    @SerializedName("emoji_code") val emojiCode: String = "",
    val text: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)
