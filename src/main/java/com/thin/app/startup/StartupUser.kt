/*
 * Holds the user record that Gson decodes at startup; every field is nullable with a null default,
 * so a key missing from the JSON leaves that field null.
 */
package com.thin.app.startup

import com.google.gson.annotations.SerializedName

/**
 * On reading, Gson also accepts each alternate key name, so user_id, userId or id all fill userId.
 * On writing, Gson always uses the first name given.
 */
data class StartupUser(
    @SerializedName(value = "user_id", alternate = ["userId", "id"])
    val userId: String? = null,
    val token: String? = null,
    @SerializedName(value = "nickname", alternate = ["displayName", "name"])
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
    val menstrualDurationDays: Int? = null
)
