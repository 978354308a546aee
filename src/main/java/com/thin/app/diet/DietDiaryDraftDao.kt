/*
 * Room access to saved diet diary drafts: insert returns the new row id, and list queries return
 * rows ordered by createdAt with id breaking ties.
 */
package com.thin.app.diet

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DietDiaryDraftDao {
    /**
     * ABORT makes an insert with a clashing key throw rather than replace the stored draft.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(draft: DietDiaryDraftEntity): Long

    @Query("SELECT * FROM diet_diary_draft WHERE id = :id")
    suspend fun find(id: Long): DietDiaryDraftEntity?

    @Query("SELECT * FROM diet_diary_draft WHERE id IN (:ids) ORDER BY createdAt, id")
    suspend fun find(ids: List<Long>): List<DietDiaryDraftEntity>

    @Query("SELECT * FROM diet_diary_draft ORDER BY createdAt, id")
    suspend fun all(): List<DietDiaryDraftEntity>

    @Query("DELETE FROM diet_diary_draft WHERE id IN (:ids)")
    suspend fun delete(ids: List<Long>)
}
