package com.thin.app.quicklogin

import com.google.gson.annotations.SerializedName

/** 一键登录换票请求 */
data class QuickLoginExchangeRequest(
    @SerializedName("yd_token")
    val ydToken: String,
    @SerializedName("access_code")
    val accessCode: String
)
