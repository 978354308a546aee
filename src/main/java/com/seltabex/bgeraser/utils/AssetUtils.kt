/*
 * Copies an APK asset into the app's cache directory once and hands back the cached file, so
 * libraries that need a real file path (the ONNX session) can open it.
 */
package com.seltabex.bgeraser.utils

import android.content.Context
import java.io.File

object AssetUtils {

    /**
     * Returns cacheDir/assetName, copying the asset there first when the file is missing or empty.
     * The copy goes through a temporary file and a rename, so a half-written file is never returned.
     */
    @Synchronized
    fun copyAssetToCache(context: Context, assetName: String): File {
        val target = File(context.cacheDir, assetName)
        if (target.isFile && target.length() > 0L) return target
        target.parentFile?.mkdirs()
        val partial = File(target.parentFile, "${target.name}.part")
        context.assets.open(assetName).use { input ->
            partial.outputStream().use { output -> input.copyTo(output) }
        }
        if (!partial.renameTo(target)) {
            partial.delete()
            error("cannot write $target")
        }
        return target
    }
}
