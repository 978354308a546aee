/*
 * Date and counting rules for diet check-ins, all built on one non-lenient yyyy-MM-dd formatter.
 * SimpleDateFormat is not thread-safe, so every parse and format happens inside a lock.
 */
package com.thin.app.checkin

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DietCheckInRules {
    /**
     * Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them over.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        isLenient = false
    }

    @Synchronized
    fun normalizeDate(value: String): String? =
        runCatching {
            // Only the first ten characters are parsed, so any trailing time part is ignored.
            // Formatting again returns the canonical zero-padded form, and any parse failure gives
            // null.
            synchronized(format) { format.format(format.parse(value.take(10)) ?: error("Required value was null.")) }
        }.getOrNull()

    fun today(): String = synchronized(format) { format.format(Calendar.getInstance().time) }

    /**
     * Example: local 5, session -1, new date gives maxOf(5, 0) + 1 = 6.
     */
    fun accumulatedDays(
        localTotal: Int,
        sessionTotal: Int,
        isNewDate: Boolean,
    ): Int = maxOf(localTotal, sessionTotal.coerceAtLeast(0)) + if (isNewDate) 1 else 0

    fun weekOf(value: String): List<String> {
        val calendar = Calendar.getInstance().also {
            it.time = synchronized(format) { runCatching { format.parse(value) }.getOrNull() ?: return emptyList() }
            it.firstDayOfWeek = Calendar.MONDAY
            // With Monday as the first day of the week, this moves back to that week's Monday, so
            // a Sunday maps to the preceding Monday.
            it.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        }
        // Returns seven consecutive dates from Monday to Sunday, or an empty list if the input
        // does not parse.
        return buildList {
            repeat(7) {
                add(synchronized(format) { format.format(calendar.time) })
                calendar.add(Calendar.DATE, 1)
            }
        }
    }

    fun shouldCelebrate(
        firstRecordToday: Boolean,
        alreadyCelebratedToday: Boolean,
    ): Boolean = firstRecordToday && !alreadyCelebratedToday
}
