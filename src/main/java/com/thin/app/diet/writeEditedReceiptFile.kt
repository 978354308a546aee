/*
 * Saves a bitmap as a full-quality PNG in the cache directory under a nanoTime-based name, and
 * returns null after logging any failure.
 */
package com.thin.app.diet

import android.graphics.Bitmap

import com.thin.app.core.common.ext.logE

import java.io.File
import java.io.FileOutputStream

private suspend fun writeEditedReceiptFile(
    activity: DietDiaryActivity,
    bitmap: Bitmap,
    raw: Bitmap
): File? = try {
    val file = File(activity.cacheDir, "diet_diary_edit_${System.nanoTime()}.png")
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    file
} catch (e: Exception) {
    e.logE()
    null
} finally {
    // Both bitmaps are recycled whether or not the write succeeded, and raw is skipped when it is
    // the same object.
    if (bitmap !== raw) raw.recycle()
    bitmap.recycle()
}
