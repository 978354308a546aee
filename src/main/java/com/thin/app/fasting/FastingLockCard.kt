/*
 * Holds a lock-screen card's slide and its millisecond start–end window.
 */
package com.thin.app.fasting

data class FastingLockCard(
    val slide: FastingLockSlide,
    val startAtMillis: Long,
    val endAtMillis: Long,
) {
    val completed: Boolean get() = slide == FastingLockSlide.COMPLETED

    /**
     * Elapsed share of the window, clamped to 0–100: start 0, end 200, now 50 gives 25.
     */
    fun progress(nowMillis: Long): Int =
        (((nowMillis - startAtMillis) * 100.0) / (endAtMillis - startAtMillis)).toInt().coerceIn(0, 100)
}
