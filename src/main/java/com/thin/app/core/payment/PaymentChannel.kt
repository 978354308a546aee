/*
 * Payment providers that a result is tagged with: Alipay or WeChat.
 */
package com.thin.app.core.payment

enum class PaymentChannel {
    ALIPAY,
    WECHAT
}
