/*
 * Room row per date holding the step total, its source and its update time.
 */
package com.thin.app.steps

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_steps")
internal data class DailyStepsEntity(
    @PrimaryKey val date: String, val steps: Long, @ColumnInfo(name = "source") val sourceType: String, val updatedAt: Long,
)
