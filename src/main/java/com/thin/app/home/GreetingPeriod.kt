/*
 * Classifies the device's current local hour into a greeting period: 5 to 11 is morning, 12 to 17
 * afternoon, and every other hour, including 0 to 4, evening.
 */
package com.thin.app.home

import java.util.Calendar

enum class GreetingPeriod {
    MORNING,
    AFTERNOON,
    EVENING;

    companion object {
        fun current(): GreetingPeriod {
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            return when {
                hour in 5..11 -> MORNING
                hour in 12..17 -> AFTERNOON
                else -> EVENING
            }
        }
    }
}
