/*
 * Maps the login response body, accepting either key spelling for user info.
 */
package com.thin.app.login

import com.google.gson.annotations.SerializedName

data class LoginPayload(
    @SerializedName(value = "userinfo", alternate = ["userInfo"])
    val userInfo: LoginUser? = null
)
