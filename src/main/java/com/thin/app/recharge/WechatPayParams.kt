/*
 * Carries the WeChat Pay request fields returned by the server. Each field accepts either an
 * all-lowercase or a camel-case JSON key, and packageValue maps to the "package" key.
 */
package com.thin.app.recharge

import com.google.gson.annotations.SerializedName

data class WechatPayParams(
    @SerializedName(value = "appid", alternate = ["appId"])
    val appId: String? = null,
    @SerializedName(value = "partnerid", alternate = ["partnerId"])
    val partnerId: String? = null,
    @SerializedName(value = "prepayid", alternate = ["prepayId"])
    val prepayId: String? = null,
    @SerializedName(value = "timestamp", alternate = ["timeStamp"])
    val timestamp: String? = null,
    @SerializedName(value = "noncestr", alternate = ["nonceStr"])
    val nonce: String? = null,
    val sign: String? = null,
    @SerializedName("package")
    val packageValue: String? = null,
)
