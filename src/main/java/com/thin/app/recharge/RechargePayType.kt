/*
 * Maps each payment channel to the string sent to the API as apiValue.
 */
package com.thin.app.recharge

enum class RechargePayType(val apiValue: String) {
    WECHAT("wechat"),
    ALIPAY("alipay")
}
