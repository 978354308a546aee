/*
 * Holds a step total, hourly values and flags about their completeness.
 */
package com.thin.app.home

internal data class SystemSteps(
	val total: Long?,
	val hours: List<Float>,
	val unassignedSteps: Long = 0L,
	val incomplete: Boolean = false,
	val hourlyAvailable: Boolean = true,
)
