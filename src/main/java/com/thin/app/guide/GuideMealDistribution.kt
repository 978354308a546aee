/*
 * Holds each meal's percentage share and joins the positive ones into labelled parts separated by
 * a middle dot, returning an empty string when none are positive.
 */
package com.thin.app.guide

data class GuideMealDistribution(
    val breakfast: Int,
    val lunch: Int,
    val dinner: Int,
    val snack: Int
) {
    fun summary(): String {
        val parts = mutableListOf<String>()
        if (breakfast > 0) parts += "早餐$breakfast%"
        if (lunch > 0) parts += "午餐$lunch%"
        if (dinner > 0) parts += "晚餐$dinner%"
        if (snack > 0) parts += "加餐$snack%"
        return parts.joinToString(" · ")
    }
}
