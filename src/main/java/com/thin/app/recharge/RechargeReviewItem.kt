/*
 * Holds one review card's name, text and avatar drawable resource.
 */
package com.thin.app.recharge

data class RechargeReviewItem(
    val name: String,
    val content: String,
    val avatarRes: Int
)
