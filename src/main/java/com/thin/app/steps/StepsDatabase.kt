/*
 * Room database at version 2 holding the daily totals table and the per-user edits table. get
 * lazily builds one shared instance backed by steps.db. The 1→2 migration creates the edits table,
 * so upgraded installs keep their daily rows.
 */
package com.thin.app.steps

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [DailyStepsEntity::class, DailyStepEdit::class], version = 2, exportSchema = false)
internal abstract class StepsDatabase : RoomDatabase() {
    abstract fun dailyStepsDao(): DailyStepsDao

    companion object {
        /**
         * The column types, NOT NULL flags and composite key must match DailyStepEdit, or Room
         * fails schema validation when the database opens.
         */
        private val addStepEdits = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE daily_step_edits (
                        userId TEXT NOT NULL, date TEXT NOT NULL, steps INTEGER NOT NULL,
                        durationMinutes INTEGER NOT NULL, PRIMARY KEY(userId, date)
                    )
                    """.trimIndent()
                )
            }
        }

        @Volatile
        private var instance: StepsDatabase? = null

        /**
         * The instance is read once without the lock and rechecked inside it, so concurrent first
         * calls build only one database. Passing the application context keeps the cached instance
         * from holding the caller's context.
         */
        fun get(context: Context): StepsDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, StepsDatabase::class.java, "steps.db")
                .addMigrations(addStepEdits).build().also { instance = it }
        }
    }
}
