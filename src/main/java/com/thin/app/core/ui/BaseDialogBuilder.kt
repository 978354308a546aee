/*
 * Builder base that holds a plain Dialog for the context and reports the display size in pixels.
 */
package com.thin.app.core.ui

import android.app.Dialog
import android.content.Context

open class BaseDialogBuilder(protected val context: Context) {

    protected val dialog = Dialog(context)

    fun getWindowWidth(): Int =
        context.resources.displayMetrics.widthPixels

    fun getWindowHeight(): Int =
        context.resources.displayMetrics.heightPixels
}
