/*
 * Immutable snapshot of the signed-in user; only userId and token are required. SessionManager
 * stores every field as JSON and validates gender and duration when reading them back.
 */
package com.thin.app.core.auth

data class UserSession(
    val userId: String,
    val token: String,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val loginType: LoginType = LoginType.PASSWORD,
    val mobile: String? = null,
    val vip: String? = null,
    val vipEt: String? = null,
    val heightCm: Int = 0,
    val persistDays: Int = 0,
    val customRecipeCalorieTarget: Int = 0,
    val gender: Int? = null,
    val menstrualDurationDays: Int? = null,
)
