/*
 * Chooses an early-end reminder by comparing elapsed time with planned time: null once the plan is
 * met, otherwise GENTLE or STRONG.
 */
package com.thin.app.fasting

import com.thin.app.R

enum class EarlyEndReminder(val title: Int, val message: Int, val waitSeconds: Long) {
    STRONG(R.string.fasting_early_strong_title, R.string.fasting_early_strong_message, 30L),
    GENTLE(R.string.fasting_early_gentle_title, R.string.fasting_early_gentle_message, 30L);

    companion object {
        fun at(elapsedSeconds: Long, planSeconds: Long): EarlyEndReminder? = when {
            elapsedSeconds >= planSeconds -> null
            // planSeconds minus its floored half rounds the half up. A 57601-second plan gives
            // GENTLE from 28801 seconds.
            elapsedSeconds >= planSeconds - planSeconds / 2 -> GENTLE
            else -> STRONG
        }
    }
}
