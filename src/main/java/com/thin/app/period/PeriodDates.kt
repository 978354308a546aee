/*
 * Builds and steps yyyy-MM-dd strings in the Asia/Shanghai time zone, so today and day arithmetic
 * follow that zone whatever the device setting is. Each call creates a new strict formatter
 * because SimpleDateFormat instances are not thread-safe. grid lays out a Sunday-first month view
 * that is six weeks long.
 */
package com.thin.app.period

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object PeriodDates {
    private val china = TimeZone.getTimeZone("Asia/Shanghai")
    private val format = Regex("""[0-9]{4}-[0-9]{2}-[0-9]{2}""")

    private fun formatter() = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply {
        timeZone = china
        isLenient = false
    }

    fun today(): String = formatter().format(Date())

    /**
     * The regex requires zero-padded digits, and strict parsing rejects impossible dates such as
     * 2024-02-30. Any parse exception becomes false.
     */
    fun isValid(date: String): Boolean = date.matches(format) &&
        runCatching { formatter().parse(date) != null }.getOrDefault(false)

    private fun calendar(date: String) = Calendar.getInstance(china).apply {
        time = requireNotNull(formatter().parse(date))
    }

    fun day(date: String, offset: Int): String = calendar(date).run {
        add(Calendar.DATE, offset)
        formatter().format(time)
    }

    /**
     * Takes a yyyy-MM month and returns the yyyy-MM that lies offset months away.
     */
    fun month(month: String, offset: Int): String = calendar("$month-01").run {
        add(Calendar.MONTH, offset)
        formatter().format(time).take(7)
    }

    fun grid(month: String): List<String> {
        val monthStart = "$month-01"
        // Calendar.SUNDAY is 1, so leading is the number of cells before the 1st. For example, it
        // is 3 when the 1st falls on a Wednesday.
        val leading = calendar(monthStart).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        // 42 cells make six full weeks, which fits any month plus its leading days.
        return List(42) { day(monthStart, it - leading) }
    }

    /**
     * Drops leading zeros, so 2024-03-07 becomes 3/7.
     */
    fun short(date: String): String = "${date.substring(5, 7).toInt()}/${date.takeLast(2).toInt()}"
}
