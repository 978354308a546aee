/*
 * Payment input per channel; pay picks the channel from the subtype.
 */
package com.thin.app.core.payment

sealed interface PaymentRequest {
    data class Alipay(val orderInfo: String) : PaymentRequest
    data class Wechat(val order: WechatOrder) : PaymentRequest
}
