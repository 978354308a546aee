/*
 * Turns the order-creation response's loosely typed data field into a payload for one payment
 * channel: WeChat parameters, an Alipay order string, or a WAP URL. Every accessor reads data
 * through dataPayloadString first. Each one therefore returns null when data is absent, JSON null
 * or blank.
 */
package com.thin.app.recharge

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.thin.app.core.common.ext.defaultGson
import com.thin.app.core.common.ext.logE
import com.thin.app.core.payment.WechatOrder

data class PayOrderResult(
    @SerializedName("out_trade_no") val outTradeNo: String = "",
    @SerializedName("pay_method") val payMethod: String = "",
    val data: JsonElement? = null
) {
    fun wechatOrderOrNull(): WechatOrder? {
        val payload = dataPayloadString() ?: return null
        // A payload that fails to parse is logged and yields null instead of throwing.
        val wechat = payload.takeIf { it.isNotBlank() }?.let { rawPayload ->
            runCatching {
                defaultGson.fromJson<WechatPayParams>(rawPayload, object : TypeToken<WechatPayParams>() {}.type)
            }.onFailure { it.logE("JsonExtensions") }.getOrNull()
        } ?: return null
        val prepayId = wechat.prepayId
        // prepayId is the only required field. Other missing fields become empty strings, and
        // packageValue falls back to a fixed default.
        if (prepayId.isNullOrBlank()) return null

        return WechatOrder(
            appId = wechat.appId.orEmpty(),
            partnerId = wechat.partnerId.orEmpty(),
            prepayId = prepayId,
            packageValue = wechat.packageValue ?: "Sign=WXPay",
            nonce = wechat.nonce.orEmpty(),
            timestamp = wechat.timestamp.orEmpty(),
            sign = wechat.sign.orEmpty()
        )
    }

    val isWapPayment: Boolean get() = payMethod.trim().equals(PAY_METHOD_WAP, ignoreCase = true)

    fun wapPaymentUrlOrNull(): String? {
        val payload = dataPayloadString() ?: return null
        return payload.takeIf { isWapPayment && it.isPaymentUrl() }
    }

    fun alipayOrderInfoOrNull(): String? {
        // 服务端可能直接返回支付宝 orderInfo 字符串，也可能返回 JSON 对象；仅接受前者。
        val payload = dataPayloadString() ?: return null
        return payload.takeIf { it.isNotBlank() && !it.trimStart().startsWith("{") }
    }

    private fun dataPayloadString(): String? {
        val raw = data ?: return null
        if (raw.isJsonNull) return null
        // A primitive is read as its string value, so a JSON string arrives without quotes.
        // Objects are re-serialised to JSON text, which wechatOrderOrNull parses and
        // alipayOrderInfoOrNull rejects by its leading brace.
        return if (raw.isJsonPrimitive) {
            raw.asString
        } else {
            runCatching { defaultGson.toJson(raw) }.getOrNull()
        }?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun String.isPaymentUrl(): Boolean =
        startsWith("https://", ignoreCase = true) ||
            startsWith("http://", ignoreCase = true) ||
            startsWith("weixin://", ignoreCase = true) ||
            startsWith("alipays://", ignoreCase = true)

    private companion object {
        const val PAY_METHOD_WAP = "wap"
    }
}
