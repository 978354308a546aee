/*
 * Immutable client descriptor of app, channel and version; target defaults to "android".
 */
package com.thin.app.core.network

internal data class NetworkClientInfo(
    val app: String,
    val channel: String,
    val version: String,
    val target: String = "android"
)
