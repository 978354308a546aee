/*
 * Level-specific wrappers that all call log. The log function drops the call when isShow is false,
 * trims the tag and then calls the matching android.util.Log method. The isShow default is read
 * from AppLogger.enabled on every call, so changing that flag takes effect at once. The
 * LogExtensions object and the Throwable extension are the forms some callers use.
 */
package com.thin.app.core.common.ext

import android.util.Log
import com.thin.app.core.common.AppLogger

/**
 * 统一日志工具。
 */
private const val BASE_TAG = "ThinApp"

fun logV(
    any: Any?,
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(any, tag, Log.VERBOSE, isShow)
}

fun logD(
    any: Any?,
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(any, tag, Log.DEBUG, isShow)
}

fun logI(
    any: Any?,
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(any, tag, Log.INFO, isShow)
}

fun logW(
    any: Any?,
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(any, tag, Log.WARN, isShow)
}

fun logE(
    any: Any?,
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(any, tag, Log.ERROR, isShow)
}

/**
 * Extension form for errors, as in error.logE() or error.logE("Tag").
 */
fun Throwable?.logE(
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(this, tag, Log.ERROR, isShow)
}

/**
 * Object form for callers that qualify the call, as in LogExtensions.logW("onResume", pageTag).
 */
object LogExtensions {
    fun logW(any: Any?, tag: String = BASE_TAG) = com.thin.app.core.common.ext.logW(any, tag)
}

fun logA(
    any: Any?,
    tag: String = BASE_TAG,
    isShow: Boolean = AppLogger.enabled,
) {
    log(any, tag, Log.ASSERT, isShow)
}

fun log(
    any: Any?,
    tag: String = BASE_TAG,
    level: Int = Log.DEBUG,
    isShow: Boolean = AppLogger.enabled,
) {
    if (!isShow) {
        return
    }

    // Android 日志 tag 最长 23 个字符
    val safeTag = tag.take(23)
    // A Throwable argument supplies both the message and the attached throwable, so Log also
    // prints its stack trace. For any other value, throwable stays null.
    val throwable = any as? Throwable
    val throwableContent = throwable?.message
        ?: throwable?.let { it.javaClass.simpleName }

    val content = when {
        any == null -> "null"
        // A Throwable with no message is shown by its class name, for example
        // IllegalStateException.
        throwable != null -> throwableContent ?: any.javaClass.simpleName
        else -> any.toString()
    }

    // Levels outside VERBOSE to ASSERT, such as 99, fall back to debug.
    when (level) {
        Log.VERBOSE -> Log.v(safeTag, content, throwable)
        Log.DEBUG -> Log.d(safeTag, content, throwable)
        Log.INFO -> Log.i(safeTag, content, throwable)
        Log.WARN -> Log.w(safeTag, content, throwable)
        Log.ERROR -> Log.e(safeTag, content, throwable)
        Log.ASSERT -> Log.wtf(safeTag, content, throwable)
        else -> Log.d(safeTag, content, throwable)
    }
}
