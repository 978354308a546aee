/*
 * Upload target from the token call; Gson accepts signedUrl or signed_url.
 */
package com.thin.app.core.network

import com.google.gson.annotations.SerializedName

data class AlyInfoBean(
    @SerializedName(value = "signedUrl", alternate = ["signed_url"])
    val signedUrl: String? = null,
    val url: String? = null
)
