/*
 * One draft row: record date, absolute cover image path and creation millis; Room assigns the id
 * on insert.
 */
package com.thin.app.diet

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "diet_diary_draft")
data class DietDiaryDraftEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val recordDate: String,
    val coverPath: String,
    val createdAt: Long,
)
