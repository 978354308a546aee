/*
 * Writes a bitmap to a full-quality PNG in the cache directory named by the current millisecond
 * time, and yields null after logging any failure.
 */
package com.thin.app.diet

import android.graphics.Bitmap

import com.thin.app.core.common.ext.logE

import java.io.File
import java.io.FileOutputStream

private suspend fun writeReceiptFile(
    activity: DietDiaryActivity,
    bitmap: Bitmap,
    raw: Bitmap
): File? = runCatching {
    val file = File(activity.cacheDir, "diet_diary_${System.currentTimeMillis()}.png")
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    file
}.getOrElse {
    it.logE()
    null
}.also {
    // Runs on success and failure alike, recycling both bitmaps, and recycles only once when they
    // are the same object.
    if (bitmap !== raw) raw.recycle()
    bitmap.recycle()
}
