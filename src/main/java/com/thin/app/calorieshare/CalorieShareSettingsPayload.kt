/*
 * Holds calorie-share settings as a Gson record whose properties map to snake_case JSON keys
 * through @SerializedName.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

/**
 * Share flags are Ints, not Booleans: calories default to 1, while water and food stickers default
 * to 0.
 */
data class CalorieShareSettingsPayload(
    @SerializedName("friend_remark")
    val friendRemark: String = "",
    @SerializedName("friend_avatar_url")
    val friendAvatarUrl: String = "",
    @SerializedName("my_nickname")
    val myNickname: String = "",
    @SerializedName("my_avatar_url")
    val myAvatarUrl: String = "",
    @SerializedName("share_calories")
    val shareCalories: Int = 1,
    @SerializedName("share_water")
    val shareWater: Int = 0,
    @SerializedName("share_food_stickers")
    val shareFoodStickers: Int = 0
)
