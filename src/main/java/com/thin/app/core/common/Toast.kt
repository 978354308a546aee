/*
 * Short toasts from any Context, as an extension or with the context passed first. Null or blank
 * text shows nothing. Both forms compile to one JVM signature, so the extension has its own name.
 */
package com.thin.app.core.common

import android.content.Context
import android.widget.Toast

@JvmName("toastFrom")
fun Context.toast(message: CharSequence?) = toast(this, message)

fun toast(context: Context, message: CharSequence?) {
    if (message.isNullOrBlank()) return
    Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
}
