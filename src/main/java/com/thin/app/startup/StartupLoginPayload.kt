/*
 * Gson body for login and user calls; key userinfo or userInfo fills userInfo, else null.
 */
package com.thin.app.startup

import com.google.gson.annotations.SerializedName

data class StartupLoginPayload(
    @SerializedName(value = "userinfo", alternate = ["userInfo"])
    val userInfo: StartupUser? = null,
)
