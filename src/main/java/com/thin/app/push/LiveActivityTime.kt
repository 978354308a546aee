/*
 * Formats a timestamp as 24-hour hours and minutes in the device's default time zone.
 */
package com.thin.app.push

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LiveActivityTime {
    fun format(millis: Long): String =
        SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(millis))
}
