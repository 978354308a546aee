/*
 * Reports whether a context can still be used to start an image load, by checking whether its
 * Activity is alive.
 */
package com.thin.app.core.media.mediaselect

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.thin.app.core.common.ext.isAlive

object ImageLoaderUtils {


    fun assertValidRequest(context: Context?): Boolean {
        if (context is Activity) {
            return context.isAlive()
        } else if (context is ContextWrapper) {
            // Only one level of wrapping is unwrapped, so a wrapper around another wrapper counts
            // as valid.
            if (context.baseContext is Activity) {
                val activity = context.baseContext as Activity
                return activity.isAlive()
            }
        }
        // Null contexts and contexts without an Activity always count as valid.
        return true
    }

}
