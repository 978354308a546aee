/*
 * Turns remote text into VIP guide display strings: a bare number is put in place of the literal
 * "12.9" in the default subscription text, and arrows are stripped from the call-to-action, with
 * string-resource defaults for blank input.
 */
package com.thin.app.guide

import android.content.Context
import com.thin.app.R
import java.math.BigDecimal

object GuideVipContent {

    fun subscription(context: Context, raw: String): String {
        val value = raw.ifBlank { context.getString(R.string.guide_vip_subscription_default) }
        // Only digits with an optional decimal part qualify, so "9.90" becomes "9.9" inside the
        // default text, while any other text is returned unchanged.
        return if (value.matches(Regex("^\\d+(\\.\\d+)?$"))) {
            context.getString(R.string.guide_vip_subscription_default)
                .replace("12.9", normalizePrice(value))
        } else {
            value
        }
    }

    fun cta(context: Context, raw: String): String =
        raw.replace("->", "")
            .replace("→", "")
            .trim()
            .ifBlank { context.getString(R.string.guide_vip_cta) }

    /**
     * stripTrailingZeros drops redundant zeros, so "10.00" gives "10"; if parsing fails, the
     * trimmed input is kept.
     */
    private fun normalizePrice(numeric: String): String =
        runCatching { BigDecimal(numeric.trim()).stripTrailingZeros().toPlainString() }
            .getOrDefault(numeric.trim())
}
