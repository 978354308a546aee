/*
 * Holds total and hourly step counts plus incomplete and ignore flags, defaulting to zero and
 * false.
 */
package com.thin.app.home

data class SensorStepAllocation(
    val total: Long = 0L,
    val hourly: Long = 0L,
    val incomplete: Boolean = false,
    val ignore: Boolean = false
)
