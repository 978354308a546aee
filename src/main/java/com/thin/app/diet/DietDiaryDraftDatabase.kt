/*
 * Keeps one process-wide Room database for draft rows and exposes its DAO; get builds it lazily
 * from the application context.
 */
package com.thin.app.diet

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DietDiaryDraftEntity::class], version = 2, exportSchema = false)
abstract class DietDiaryDraftDatabase : RoomDatabase() {

    abstract fun drafts(): DietDiaryDraftDao

    companion object {

        @Volatile
        private var instance: DietDiaryDraftDatabase? = null

        fun get(context: Context): DietDiaryDraftDatabase {
            // The second null check inside the lock stops two racing threads from each building a
            // database, and @Volatile makes the stored instance visible to both.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    DietDiaryDraftDatabase::class.java,
                    "diet_diary_drafts.db",
                ).build().also {
                    instance = it
                }
            }
        }
    }
}
