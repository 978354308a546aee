/*
 * Switch and entry points for the app's own logging. Nothing is written while enabled is false;
 * the log* extensions read the same flag as their default.
 */
package com.thin.app.core.common

import android.util.Log

object AppLogger {
    @Volatile
    var enabled: Boolean = false

    fun d(tag: String, message: String) {
        if (enabled) Log.d(tag.take(23), message)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        if (enabled) Log.e(tag.take(23), message, throwable)
    }
}
