/*
 * Room queries over both step tables. range returns daily totals ordered by date. edits returns
 * one user's edits between inclusive bounds. Each upsert inserts a row or replaces the row with
 * the same primary key.
 */
package com.thin.app.steps

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
internal interface DailyStepsDao {
    /**
     * Dates are compared as strings, so the bounds and the ordering follow text order.
     */
    @Query("SELECT * FROM daily_steps WHERE date >= :startDate AND date <= :endDate ORDER BY date")
    suspend fun range(startDate: String, endDate: String): List<DailyStepsEntity>

    @Query("SELECT * FROM daily_step_edits WHERE userId = :userId AND date BETWEEN :startDate AND :endDate")
    suspend fun edits(userId: String, startDate: String, endDate: String): List<DailyStepEdit>

    @Upsert
    suspend fun upsert(item: DailyStepsEntity)

    @Upsert
    suspend fun upsert(items: List<DailyStepsEntity>)

    @Upsert
    suspend fun saveEdit(edit: DailyStepEdit)
}
