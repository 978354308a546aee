/*
 * Turns a source photo into a background-removed PNG. It decodes the photo, clears the whole frame
 * through FoodCutoutEngine, passes the result through prepareFoodCutoutBase, and saves it to
 * outputFile. Each intermediate bitmap is recycled once, and any stage that returned the same
 * object as the stage before it is skipped.
 */
package com.thin.app.camera

import android.content.Context
import android.graphics.Rect
import java.io.File

internal suspend fun prepareManualFoodImages(
    sourceFile: File,
    context: Context,
    outputFile: File
) {
    val bitmap = FoodImageHelper.decodeFoodBitmap(sourceFile.absolutePath)
        ?: throw IllegalArgumentException("无法读取食物图片".toString())
    try {
        val cutoutBitmap = FoodCutoutEngine.get(context)
            .clearBackground(bitmap, Rect(0, 0, bitmap.width, bitmap.height))
            .getOrThrow()
        val finalBitmap = try {
            FoodImageHelper.prepareFoodCutoutBase(cutoutBitmap)
        } catch (throwable: Throwable) {
            // The cutout is recycled only when it is a new bitmap; the original is always freed by
            // the outer finally.
            if (cutoutBitmap !== bitmap && !cutoutBitmap.isRecycled) {
                cutoutBitmap.recycle()
            }
            throw throwable
        }
        try {
            check(FoodImageHelper.savePng(finalBitmap, outputFile)) { "食物抠图生成失败" }
        } finally {
            if (finalBitmap !== cutoutBitmap && !finalBitmap.isRecycled) {
                finalBitmap.recycle()
            }
            if (cutoutBitmap !== bitmap && !cutoutBitmap.isRecycled) {
                cutoutBitmap.recycle()
            }
        }
    } finally {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
