/*
 * Immutable client descriptor of app, channel and version; target defaults to "android".
 */
package com.thin.app.core.network

data class NetworkClientInfo(
    val app: String,
    val channel: String,
    val version: String,
    val target: String = "android"
) {
    /** The names ThinApplication uses: the package name is the app, versionName the version. */
    constructor(packageName: String, channel: String, versionName: String) : this(app = packageName, channel = channel, version = versionName)
}
