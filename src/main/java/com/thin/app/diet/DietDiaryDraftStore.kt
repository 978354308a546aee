/*
 * Keeps each draft row paired with its own cover copy under filesDir: create copies the file
 * before inserting the row, reads skip rows whose file is missing, and delete removes files before
 * rows.
 */
package com.thin.app.diet

import android.content.Context
import java.io.File

class DietDiaryDraftStore(private val context: Context) {

    private val dao = DietDiaryDraftDatabase.get(context).drafts()

    private val directory: File
        get() = File(context.filesDir, "diet_diary_drafts")

    suspend fun create(recordDate: String, cover: File): DietDiaryDraftEntity {
        val now = System.currentTimeMillis()
        val directory = directory.apply { mkdirs() }
        // The nanoTime suffix separates drafts made in the same millisecond; overwrite=false makes
        // a name clash throw instead of replacing a file.
        val target = File(directory, "draft_${now}_${System.nanoTime()}.png")
        cover.copyTo(target, overwrite = false)
        // The copied cover is removed again if the row cannot be stored.
        return try {
            val entity = DietDiaryDraftEntity(
                recordDate = recordDate,
                coverPath = target.absolutePath,
                createdAt = now,
            )
            // insert returns the generated id, which replaces the placeholder 0.
            entity.copy(id = dao.insert(entity))
        } catch (error: Throwable) {
            target.delete()
            throw error
        }
    }

    // Drafts whose cover file no longer exists are left out.
    suspend fun all(): List<DietDiaryDraftEntity> = dao.all().filter { File(it.coverPath).isFile }

    suspend fun find(id: Long): DietDiaryDraftEntity? = dao.find(id)?.takeIf { File(it.coverPath).isFile }

    suspend fun delete(ids: Set<Long>) {
        if (ids.isEmpty()) return
        val selected = ids.toList()
        // Paths are read before the rows go, since nothing else records them.
        dao.find(selected).forEach { File(it.coverPath).delete() }
        dao.delete(selected)
    }
}
