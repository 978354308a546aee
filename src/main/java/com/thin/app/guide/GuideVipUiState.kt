/*
 * Immutable snapshot of the VIP guide's two description lines and product id, empty by default.
 */
package com.thin.app.guide

data class GuideVipUiState(
    val desc1: String = "",
    val desc2: String = "",
    val productId: String = "",
)
