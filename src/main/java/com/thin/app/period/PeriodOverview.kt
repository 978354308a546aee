/*
 * Wraps the optional list of per-day period entries.
 */
package com.thin.app.period

data class PeriodOverview(val days: List<PeriodDay>?)
