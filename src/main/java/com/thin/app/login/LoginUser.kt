package com.thin.app.login

import com.google.gson.annotations.SerializedName

/**
 * 登录接口返回的用户信息；部分字段兼容多种命名（如 `userId` / `user_id`、`displayName` / `nickname`）。
 */
data class LoginUser(
    @SerializedName(value = "user_id", alternate = ["userId", "id"]) val userId: String? = null,
    val token: String? = null,
    @SerializedName(value = "nickname", alternate = ["displayName", "name"]) val displayName: String? = null,
    @SerializedName(value = "avatar", alternate = ["avatarUrl"]) val avatarUrl: String? = null,
    val mobile: String? = null,
    val vip: String? = null,
    @SerializedName("vip_et") val vipEt: String? = null,
    @SerializedName(value = "height", alternate = ["height_cm", "heightCm"]) val height: Double? = null,
    @SerializedName("persist_days") val persistDays: Int? = null,
    @SerializedName("custom_recipe_calorie_target") val customRecipeCalorieTarget: Int? = null,
    val gender: Int? = null,
    @SerializedName("menstrual_duration_days") val menstrualDurationDays: Int? = null
)
