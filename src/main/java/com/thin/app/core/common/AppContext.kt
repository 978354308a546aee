/*
 * Holds the Application context for code that has no Context of its own. ThinApplication sets it
 * first thing in onCreate; get fails fast when called before that.
 */
package com.thin.app.core.common

import android.app.Application
import android.content.Context

object AppContext {
    @Volatile
    private var context: Context? = null

    fun initialize(application: Application) {
        context = application.applicationContext
    }

    fun get(): Context = context ?: error("AppContext has not been initialized")
}
