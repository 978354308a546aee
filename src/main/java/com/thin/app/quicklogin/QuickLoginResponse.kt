/*
 * Gson model of the quick-login exchange reply. The alternate keys let each field be read from any
 * of several JSON names. Every field except userId and token has a null default.
 */
package com.thin.app.quicklogin

import com.google.gson.annotations.SerializedName

data class QuickLoginResponse(
    @SerializedName(value = "user_id", alternate = ["userId", "id"])
    val userId: String,
    val token: String,
    @SerializedName(value = "nickname", alternate = ["displayName"])
    val displayName: String? = null,
    @SerializedName(value = "avatar", alternate = ["avatarUrl"])
    val avatarUrl: String? = null,
    val mobile: String? = null,
    val vip: String? = null,
    @SerializedName("vip_et")
    val vipEt: String? = null,
    @SerializedName(value = "height", alternate = ["height_cm", "heightCm"])
    val height: Double? = null,
    @SerializedName("persist_days")
    val persistDays: Int? = null,
    @SerializedName("custom_recipe_calorie_target")
    val customRecipeCalorieTarget: Int? = null,
    val gender: Int? = null,
    @SerializedName("menstrual_duration_days")
    val menstrualDurationDays: Int? = null,
)
