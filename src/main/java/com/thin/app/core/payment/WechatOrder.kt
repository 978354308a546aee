package com.thin.app.core.payment

/** 微信 SDK 拉起支付所需的订单字段。 */
data class WechatOrder(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonce: String,
    val timestamp: String,
    val sign: String
)
