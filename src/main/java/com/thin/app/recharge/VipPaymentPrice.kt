/*
 * Turns the amount and discount strings into BigDecimal values, trimming whitespace and returning
 * null or zero for malformed input instead of throwing.
 */
package com.thin.app.recharge

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * 实付金额与优惠。
 */
data class VipPaymentPrice(
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("discount")
    val discount: String? = null,
) {
    /** 实付金额；为空、解析失败或为负时返回 null */
    val payableAmount: BigDecimal?
        get() {
            // Zero is a valid payable amount: " 0.00 " yields 0.00, but "-1" yields null.
            return amount?.trim()?.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 }
        }

    /** 优惠金额；为空、解析失败或不大于 0 时为 0 */
    val discountAmount: BigDecimal
        get() = discount?.trim()?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: BigDecimal.ZERO
}
