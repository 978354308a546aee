/*
 * Formats epoch milliseconds or a Date with a given pattern and locale. A new SimpleDateFormat is
 * built on each call, so no formatter is shared between threads.
 */
package com.thin.app.core.common.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 默认时间输出格式。
 */
const val TIME_PATTERN_FULL = "yyyy-MM-dd HH:mm:ss"

/**
 * 日期格式。
 */
const val TIME_PATTERN_YYYY_MM_DD = "yyyy-MM-dd"

/**
 * 时间戳统一格式化方法。
 */
fun Long.formatTime(
    pattern: String = TIME_PATTERN_FULL,
    locale: Locale = Locale.getDefault(),
): String {
    // The default time zone applies, so 0L gives "1970-01-01 08:00:00" on a device set to UTC+8.
    return SimpleDateFormat(pattern, locale).format(Date(this))
}

/**
 * 处理时间对象的格式化。
 */
fun Date.format(
    pattern: String = TIME_PATTERN_FULL,
    locale: Locale = Locale.getDefault(),
): String {
    return SimpleDateFormat(pattern, locale).format(this)
}
