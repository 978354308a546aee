/*
 * PictureSelector crop step. The uCrop screen (io.github.lucksiege:ucrop) is not available to this
 * build, so no cropping happens: each picked image is handed back as its own crop result (content
 * Uris copied to a cache file first, so the result is a readable path). cropX and cropY are the
 * aspect ratio the crop screen would use.
 */
package com.thin.app.core.media.mediaselect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import org.json.JSONArray
import org.json.JSONObject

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
                val output = copyCropInputToCache(appContext, Uri.parse(source))?.path ?: source
                outputs.put(JSONObject().put("outPutPath", output))
            }
            data.putExtra(MediaStore.EXTRA_OUTPUT, outputs.toString())
        } else {
            val source = srcUri ?: dataSource?.firstOrNull()?.let(Uri::parse)
            val output = source?.let { copyCropInputToCache(appContext, it) ?: it }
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
}
