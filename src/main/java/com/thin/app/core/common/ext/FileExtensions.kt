/*
 * Extension helpers that check, convert and delete files and path strings, and copy an image into
 * the shared Pictures album. The string imageSave2Album only rejects null and hands off to the
 * File version. That version checks the source and then picks a route by SDK level. Below Android
 * 10 it copies into the public Pictures folder and asks the media scanner to index the copy. From
 * Android 10 on it inserts a pending MediaStore row, streams the bytes into it, and then clears
 * the pending flag.
 */
package com.thin.app.core.common.ext

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import com.thin.app.core.common.AppContext
import java.io.File
import java.io.IOException

/**
 * 文件相关扩展函数和工具。
 */

private const val DEFAULT_ALBUM_NAME = "今日轻卡"

/**
 * 判断当前文件对象是否是“真正可用”的文件（存在、是文件且非空）。
 */
fun File?.isValidFile(): Boolean {
    // A zero-length file counts as invalid, so an empty file left behind by a failed write is
    // rejected just like a missing one.
    return this != null && exists() && isFile && length() > 0L
}

/**
 * 判断当前对象是否为有效文件夹。
 */
fun File?.isValidDirectory(): Boolean {
    return this != null && exists() && isDirectory
}

/**
 * 将路径转成文件对象。
 *
 * 空白路径和 `null` 统一返回 `null`。
 */
fun String?.toFileOrNull(): File? {
    // Blank input such as "  " gives null rather than a File built from whitespace.
    val path = this?.takeIf { it.isNotBlank() } ?: return null
    return File(path)
}

/**
 * 路径字符串是否对应一个有效文件。
 */
fun String?.isValidFilePath(): Boolean {
    return toFileOrNull()?.isValidFile() == true
}

/**
 * 安全地删除文件。
 *
 * 文件为 `null` 或不存在时视为删除成功。
 */
fun File?.deleteSafely(): Boolean {
    // An absent file counts as deleted, so false only comes from delete() failing on a file that
    // exists.
    if (this == null || !exists()) {
        return true
    }
    return delete()
}

/**
 * 获取文件后缀，后缀为空白时返回 `null`。
 */
fun File?.extensionOrNull(): String? {
    return this?.extension?.takeIf { it.isNotBlank() }
}

/**
 * 保证父目录存在。
 */
fun File.ensureParentDirectory(): File {
    parentFile?.mkdirs()
    return this
}

/**
 * 将当前图片路径保存到系统相册中。
 *
 * @param albumName 系统相册目录名
 * @param suffix 文件后缀（默认使用 png）
 */
@Throws(IOException::class)
fun String?.imageSave2Album(
    albumName: String = DEFAULT_ALBUM_NAME,
    suffix: String = ".png",
    mimeType: String = "image/png",
): Uri {
    val imagePath = this ?: throw IOException("待保存的图片路径为空")
    return File(imagePath).imageSave2Album(
        albumName = albumName,
        suffix = suffix,
        mimeType = mimeType,
    )
}

/**
 * 将当前图片文件保存到系统相册中。
 *
 * Android 10 及以上通过 MediaStore 写入，低版本直接写入公共图片目录并通知媒体扫描。
 */
fun File?.imageSave2Album(
    albumName: String = DEFAULT_ALBUM_NAME,
    suffix: String = ".png",
    mimeType: String = "image/png",
): Uri {
    val sourceFile = this ?: throw IOException("待保存的图片文件为空")
    if (!sourceFile.isFile) {
        throw IOException("待保存的图片不存在：${sourceFile.absolutePath}")
    }
    if (!sourceFile.canRead()) {
        throw IOException("无法读取待保存的图片：${sourceFile.absolutePath}")
    }

    val context = AppContext.get()
    // The name comes from the elapsed-realtime nanosecond counter plus the suffix, for example
    // "123456789000.png". Each save gets a fresh name instead of reusing the source file's name.
    // The suffix must include its dot.
    val displayName = "${SystemClock.elapsedRealtimeNanos()}$suffix"
    val relativePath = "${Environment.DIRECTORY_PICTURES}/$albumName"

    // Android 10 and later require MediaStore for shared media. Older versions allow writing
    // straight into the public directory.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        val picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val directory = File(picturesDirectory, albumName)
        // An existing folder is reused. A missing folder that cannot be created aborts the save
        // before any bytes are copied.
        if (!directory.exists() && !directory.mkdirs()) {
            throw IOException("无法创建相册目录：${directory.absolutePath}")
        }

        val targetFile = File(directory, displayName)
        sourceFile.inputStream().use { input ->
            targetFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        // The scan runs without a callback, so the returned file Uri may not show in the gallery
        // yet when this function returns.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(targetFile.absolutePath),
            arrayOf(mimeType),
            null,
        )
        Uri.fromFile(targetFile)
    } else {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // IS_PENDING set to 1 hides the row from other apps while the bytes are written. It is
            // cleared to 0 after the copy below.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val collectionUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        val resolver = context.contentResolver
        val imageUri = resolver.insert(collectionUri, values)
            ?: throw IOException("系统相册创建图片记录失败")

        try {
            resolver.openOutputStream(imageUri, "w")?.use { output ->
                sourceFile.inputStream().use { input ->
                    input.copyTo(output)
                }
                output.flush()
            } ?: throw IOException("系统相册无法打开图片输出流")

            val publishValues = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            // If no row is updated, the entry stays pending, so this counts as a failure and goes
            // to the catch.
            if (resolver.update(imageUri, publishValues, null, null) <= 0) {
                throw IOException("图片已写入，但发布到系统相册失败")
            }
            imageUri
        } catch (error: Exception) {
            // 写入失败时移除未完成的相册记录
            runCatching { resolver.delete(imageUri, null, null) }
            logE(error)
            // Every failure after the insert ends up here, including the IOExceptions thrown
            // above. The pending row is deleted, the error is logged, and a new IOException is
            // thrown that names the relative path and the cause.
            throw IOException("保存图片到 $relativePath 失败：${error.message ?: error.javaClass.simpleName}", error)
        }
    }
}
