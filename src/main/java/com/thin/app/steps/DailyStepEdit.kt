/*
 * Room row storing one user's edited steps and minutes for a date.
 */
package com.thin.app.steps

import androidx.room.Entity

@Entity(tableName = "daily_step_edits", primaryKeys = ["userId", "date"])
internal data class DailyStepEdit(
    val userId: String, val date: String, val steps: Long, val durationMinutes: Int,
)
