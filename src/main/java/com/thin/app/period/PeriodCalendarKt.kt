/*
 * Allowed period lengths in days, plus the fallback length for snapshots that omit one.
 */
@file:JvmName("PeriodCalendarKt")

package com.thin.app.period

internal val PERIOD_DURATION_RANGE = 1..30

internal const val DEFAULT_PERIOD_DURATION = 5
