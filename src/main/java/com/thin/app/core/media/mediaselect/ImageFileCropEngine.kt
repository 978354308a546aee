/*
 * PictureSelector crop step. The uCrop screen (io.github.lucksiege:ucrop) is not available to this
 * build, so there is no crop screen: each picked image is cut to its centre at the cropX:cropY
 * aspect ratio into a cache file (content Uris copied to the cache first), which is handed back as
 * its crop result; without an aspect, the image is handed back uncut.
 */
package com.thin.app.core.media.mediaselect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class ImageFileCropEngine(
    private val context: Context,
    private val cropX: Float,
    private val cropY: Float,
) : CropFileEngine {

    override fun onStartCrop(
        fragment: Fragment,
        srcUri: Uri?,
        destinationUri: Uri?,
        dataSource: ArrayList<String>?,
        requestCode: Int,
    ) {
        val appContext = fragment.context ?: context
        val data = Intent()
        if (dataSource != null && dataSource.size > 1) {
            // Several images: the selector reads "output" as a JSON array, one object per picked
            // item in order; a single image is read from "output" as a Uri.
            val outputs = JSONArray()
            dataSource.forEach { source ->
                val output = cropToAspect(appContext, Uri.parse(source))?.path ?: source
                outputs.put(JSONObject().put("outPutPath", output))
            }
            data.putExtra(MediaStore.EXTRA_OUTPUT, outputs.toString())
        } else {
            val source = srcUri ?: dataSource?.firstOrNull()?.let(Uri::parse)
            val output = source?.let { cropToAspect(appContext, it) ?: it }
            data.putExtra(MediaStore.EXTRA_OUTPUT, output)
        }
        // Answered on the next main-loop turn, as a finished crop screen would be.
        Handler(Looper.getMainLooper()).post {
            if (fragment.isAdded) {
                @Suppress("DEPRECATION")
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data)
            }
        }
    }

    /** The centre of the image at the cropX:cropY aspect as a new cache file; without an aspect, the readable copy alone. */
    private fun cropToAspect(context: Context, source: Uri): Uri? {
        val input = copyCropInputToCache(context, source) ?: return null
        if (cropX <= 0f || cropY <= 0f) return input
        return runCatching {
            val decoded = BitmapFactory.decodeFile(input.path)!!
            // A photo kept sideways with an orientation tag is cut upright, as the crop file has no tag.
            val upright = Matrix().apply { postRotate(ExifInterface(input.path!!).rotationDegrees.toFloat()) }
            val bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, upright, true)
            val width = minOf(bitmap.width, (bitmap.height * cropX / cropY).toInt()).coerceAtLeast(1)
            val height = minOf(bitmap.height, (bitmap.width * cropY / cropX).toInt()).coerceAtLeast(1)
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
            val output = File(File(context.cacheDir, "ucrop_input").apply { mkdirs() }, "crop_${System.nanoTime()}.jpg")
            output.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            Uri.fromFile(output)
        }.getOrNull()
    }
}
