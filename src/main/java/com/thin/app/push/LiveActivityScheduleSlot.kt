/*
 * Holds the task in force with its start, plus the following task and its start.
 */
package com.thin.app.push

data class LiveActivityScheduleSlot(
    val task: LiveActivityTask,
    val startAtMillis: Long,
    val nextTask: LiveActivityTask,
    val nextAtMillis: Long
)
