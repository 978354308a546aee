/*
 * Describes one membership plan as read from JSON through Gson field names, with plain strings for
 * every field and an optional map of prices keyed by payment method. Read-only properties assign
 * the numbered desc fields to display roles and trim each one. Helpers choose the goods id, detect
 * a free trial or a recommend badge, and fetch the price for a chosen pay type.
 */
package com.thin.app.recharge

import com.google.gson.annotations.SerializedName

data class VipPlanItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("money") val money: String = "",
    @SerializedName("original_price") val originalPrice: String = "",
    @SerializedName("discount_price") val discountPrice: String = "",
    @SerializedName("coupon_name") val couponName: String = "",
    @SerializedName("product_id") val productId: String = "",
    @SerializedName("vip_type") val vipType: String = "",
    @SerializedName("title_img") val titleImg: String = "",
    @SerializedName("slogan") val slogan: String = "",
    @SerializedName("free_three") val freeThree: String = "",
    @SerializedName("combo_type") val comboType: String = "",
    @SerializedName("desc_1") val desc1: String = "",
    @SerializedName("desc_2") val desc2: String = "",
    @SerializedName("desc_3") val desc3: String = "",
    @SerializedName("desc_4") val desc4: String = "",
    @SerializedName("desc_5") val desc5: String = "",
    @SerializedName("desc_6") val desc6: String = "",
    @SerializedName("desc_7") val desc7: String = "",
    @SerializedName("payment_prices") val paymentPrices: Map<String, VipPaymentPrice>? = null,
) {
    /**
     * Uses the pay type's apiValue as the map key, and returns null when the map is absent or has
     * no entry for that key.
     */
    fun paymentPriceFor(payType: RechargePayType): VipPaymentPrice? =
        paymentPrices?.get(payType.apiValue)

    /**
     * Falls back to id when productId is blank, so productId " " with id "12" gives "12".
     */
    val goodsId: String
        get() = productId.ifBlank { null } ?: id

    val showRecommendBadge: Boolean
        get() = titleImg.isNotBlank()

    /**
     * True for "1" or any casing of "true", such as "TRUE"; any other value means no trial.
     */
    val hasFreeTrial: Boolean
        get() = freeThree == "1" || freeThree.equals("true", ignoreCase = true)

    // A plan is permanent when its vip type is 9999 or its title says "permanent" / "lifetime".
    val isPermanent: Boolean
        get() = vipType.trim() == "9999" || title.contains("永久") || title.contains("终身")

    val displaySlogan: String
        get() = desc5.trim().ifBlank { slogan.trim() }

    val displayPriceSuffix: String
        get() = desc6.trim()

    val displayDailyText: String
        get() = desc7.trim()

    val displayDisclaimer: String
        get() = desc1.trim()

    val displayCta: String
        get() = desc3.trim()

    val displayPermanentHint: String
        get() = desc4.trim()
}
