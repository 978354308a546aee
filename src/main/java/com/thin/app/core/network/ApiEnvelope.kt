/*
 * Server response wrapper; displayMessage prefers message, then msg, then a default.
 */
package com.thin.app.core.network

data class ApiEnvelope<T>(
    val code: Int = 0,
    val message: String? = null,
    val msg: String? = null,
    val data: T? = null
) {
    val displayMessage: String
        get() = message ?: msg ?: "请求失败"
}
