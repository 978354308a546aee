/*
 * Decodes a source image and writes two PNGs derived from it, a cutout and an outlined sticker, as
 * temp files beside the source. The caller must close the instance to delete both files.
 */
package com.thin.app.camera

import android.graphics.Bitmap
import java.io.Closeable
import java.io.File

/**
 * 准备无描边抠图和描边贴纸两个 PNG 临时文件，close() 时删除。
 */
class FoodUploadImages private constructor(
    val cutout: File,
    val outlined: File
) : Closeable {
    companion object {
        fun prepare(source: File): FoodUploadImages {
            val decoded = FoodImageHelper.decodeFoodBitmap(source.absolutePath)
                ?: throw IllegalArgumentException("无法读取食物抠图")
            // Records each file as it is created, so a failure deletes only the files that exist.
            val files = mutableListOf<File>()
            try {
                val cutoutFile = File.createTempFile("food_cutout_", ".png", source.parentFile)
                files += cutoutFile
                val outlinedFile = File.createTempFile("food_outlined_", ".png", source.parentFile)
                files += outlinedFile
                val cutout = FoodImageHelper.prepareFoodSticker(decoded)
                try {
                    check(FoodImageHelper.savePng(cutout, cutoutFile)) { "无描边抠图生成失败" }
                    val outlined = FoodImageHelper.prepareOutlinedFoodSticker(cutout)
                    try {
                        check(FoodImageHelper.savePng(outlined, outlinedFile)) { "描边贴纸生成失败" }
                    } finally {
                        // The identity checks skip recycling when the helper returned one of its
                        // input bitmaps.
                        if (outlined !== cutout && outlined !== decoded) outlined.recycle()
                    }
                } finally {
                    if (cutout !== decoded) cutout.recycle()
                }
                return FoodUploadImages(cutoutFile, outlinedFile)
            } catch (t: Throwable) {
                // Any failure deletes the temp files and rethrows, including a false savePng that
                // check turns into an IllegalStateException.
                files.forEach { it.delete() }
                throw t
            } finally {
                // decoded is recycled on both success and failure, since only the PNG files
                // outlive prepare.
                decoded.recycle()
            }
        }
    }

    override fun close() {
        cutout.delete()
        outlined.delete()
    }
}
