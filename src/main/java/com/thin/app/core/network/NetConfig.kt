/*
 * Compile-time strings grouped under SMS names: an app key and a login event.
 */
package com.thin.app.core.network

object NetConfig {
    const val SMS_APP_KEY = "elder"

    const val SMS_EVENT_LOGIN = "loginregister"
}
