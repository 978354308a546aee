/*
 * Supplies the current token on demand, or null when none exists.
 */
package com.thin.app.core.network

fun interface TokenProvider {
    fun token(): String?
}
