/*
 * Bundles an H5 payment URL with its order number and pay type.
 */
package com.thin.app.recharge

data class RechargeH5Payment(
    val url: String,
    val outTradeNo: String,
    val payType: RechargePayType
)
