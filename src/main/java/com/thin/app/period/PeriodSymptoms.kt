/*
 * Groups flow, pain and mood values; any of them may be null.
 */
package com.thin.app.period

data class PeriodSymptoms(
    val flow: String?,
    val pain: String?,
    val mood: Int?,
)
