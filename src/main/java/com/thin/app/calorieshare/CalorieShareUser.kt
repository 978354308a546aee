/*
 * Describes a calorie-share participant for Gson, mapping user_id and avatar_url from snake_case
 * keys.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareUser(
    @SerializedName("user_id")
    val userId: String = "",
    val nickname: String = "",
    val remark: String = "",
    @SerializedName("avatar_url")
    val avatarUrl: String = ""
) {
    /**
     * Falls back to nickname when remark is empty or whitespace-only.
     */
    val displayName: String
        get() = if (remark.isBlank()) nickname else remark
}
