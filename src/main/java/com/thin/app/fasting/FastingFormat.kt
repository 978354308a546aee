/*
 * Text and size helpers shared by the fasting screens: epoch-second labels, the running clock,
 * durations whose numbers are drawn larger than their units, and dp conversion for code-built
 * views.
 */
package com.thin.app.fasting

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import com.thin.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Epoch seconds as month, day and time in the device's zone, e.g. "06-01 20:00".
 */
fun Long.formatFastingDate(): String =
    SimpleDateFormat("MM-dd HH:mm", Locale.US).format(Date(this * 1000L))

/**
 * A second count as hours, minutes and seconds; hours are not wrapped, so 90,000 gives "25:00:00".
 */
fun Long.formatFastingClock(): String {
    val total = coerceAtLeast(0L)
    return "%02d:%02d:%02d".format(Locale.US, total / 3600, total % 3600 / 60, total % 60)
}

/**
 * Hours and minutes with each number enlarged by sizeRatio against its unit. An elapsed value
 * always shows its hours, while a remaining value below one hour shows minutes only.
 */
fun fastingMetricDuration(context: Context, seconds: Long, sizeRatio: Float, asElapsed: Boolean = false): CharSequence {
    val minutes = seconds.coerceAtLeast(0L) / 60
    val text = SpannableStringBuilder()
    fun part(value: Long, unit: Int) {
        if (text.isNotEmpty()) text.append(' ')
        val start = text.length
        text.append(value.toString())
        text.setSpan(RelativeSizeSpan(sizeRatio), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.append(context.getString(unit))
    }
    if (asElapsed || minutes >= 60) part(minutes / 60, R.string.fasting_hour_unit)
    part(minutes % 60, R.string.fasting_minute_unit)
    return text
}

/**
 * dp to pixels as a Float, for drawing sizes; callers that need whole pixels convert the result.
 */
fun fastingDp(context: Context, value: Int): Float = value * context.resources.displayMetrics.density
