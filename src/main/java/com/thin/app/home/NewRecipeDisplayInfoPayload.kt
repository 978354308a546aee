/*
 * Recipe display texts, all strings that default to empty, with Gson mapping the user_count and
 * need_vip keys.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class NewRecipeDisplayInfoPayload(
    val days: String = "",
    val duration: String = "",
    val effect: String = "",
    @SerializedName("user_count")
    val userCount: String = "",
    @SerializedName("need_vip")
    val needVip: String = "",
)
