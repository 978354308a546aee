/*
 * Answers a WebView file-chooser request with exactly one value. The accept types collapse into
 * one category: generic types open the system content picker, in single or multiple mode, and
 * image, video or audio types open a popup that offers an album pick or a capture. Every path ends
 * in deliver, which hands over the URIs (or null on cancel or failure) once and then clears the
 * stored callback. reset answers any earlier pending request with null, and media file paths
 * become FileProvider URIs.
 */
package com.thin.app.web

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.luck.picture.lib.entity.LocalMedia
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.media.mediaselect.ResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.media.mediaselect.selectVideos
import com.thin.app.core.media.mediaselect.takeImage
import com.thin.app.core.media.mediaselect.takeVideo
import com.thin.app.kindspop.ShowPopUtils
import java.io.File

/**
 * Bridges Android's WebChromeClient file-chooser callback with:
 * - the system content picker for generic file types;
 * - a select-or-take media popup for images, videos, and audio.
 */
class WebFileChooser(private val activity: AppCompatActivity) {
    /**
     * The pending WebView callback; it is non-null only between onShowFileChooser and the first
     * deliver or reset, so each request is answered once.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Launchers must be registered before the activity is started, so this object has to be
     * constructed early; a null uri from backing out becomes a null delivery.
     */
    private val pickFile = activity.registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        deliver(uri?.let { arrayOf(it) })
    }

    /**
     * An empty selection becomes null, so the page sees a cancel rather than an empty array.
     */
    private val pickFiles = activity.registerForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        deliver(uris.takeIf { it.isNotEmpty() }?.toTypedArray())
    }

    private val recordAudio = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        deliver(result.data?.data?.let { arrayOf(it) })
    }

    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean {
        // Answers a previous unanswered callback with null before taking the new one.
        reset()
        fileCallback = filePathCallback

        val acceptType = resolveAcceptType(fileChooserParams.acceptTypes)
        if (acceptType == TYPE_OTHER) {
            val mime = fileChooserParams.acceptTypes
                ?.firstOrNull { it.isNotBlank() } ?: "*/*"
            if (fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                pickFiles.launch(mime)
            } else {
                pickFile.launch(mime)
            }
        } else {
            showMediaPopup(acceptType)
        }
        // Returning true tells WebView this class now owns the callback and will invoke it.
        return true
    }

    /**
     * Cancels a pending request so the page is not left waiting after the activity goes away.
     */
    fun onDestroy() {
        reset()
    }

    private fun showMediaPopup(acceptType: String) {
        val title = when (acceptType) {
            TYPE_VIDEO -> activity.getString(R.string.select_media_take_video)
            TYPE_AUDIO -> activity.getString(R.string.select_media_record_audio)
            else -> activity.getString(R.string.select_media_take_photo)
        }
        ShowPopUtils.showSelectOrTakeMedia(
            context = activity,
            takeText = title,
            onSelect = { openAlbum(acceptType) },
            onTake = { openCapture(acceptType) },
            onCancel = { deliver(null) },
        )
    }

    private fun openAlbum(acceptType: String) {
        // The callback captures acceptType so failure toasts name the requested media type.
        val callback = mediaCallback(acceptType)
        // Audio goes to the system content picker; video and image use their own pickers.
        if (acceptType == TYPE_AUDIO) {
            pickFile.launch("audio/*")
        } else if (acceptType == TYPE_VIDEO) {
            activity.selectVideos(
                enablePreview = false,
                numberRequired = 1,
                callback = callback,
            )
        } else {
            // Exactly one item is requested, and only the first result is used downstream.
            activity.selectImages(
                useCameraAction = false,
                isWebImage = false,
                isCompress = true,
                circleRadius = false,
                selectNumberRequired = 1,
                permissionTip = "选择照片需要您授予存储权限",
                callback = callback,
            )
        }
    }

    private fun openCapture(acceptType: String) {
        val callback = mediaCallback(acceptType)
        if (acceptType == TYPE_AUDIO) {
            try {
                recordAudio.launch(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
            } catch (e: ActivityNotFoundException) {
                showUploadFailed(acceptType)
                deliver(null)
            }
        } else if (acceptType == TYPE_VIDEO) {
            activity.takeVideo(
                numberRequired = 1,
                recordVideoSecond = 60,
                callback = callback,
            )
        } else {
            // Captured photos are not compressed, unlike album picks.
            activity.takeImage(
                isCompress = false,
                isWebImage = false,
                videoUrl = "",
                callback = callback,
            )
        }
    }

    private fun mediaCallback(acceptType: String) = object : ResultCallback {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            // A null result, an empty list or an unresolvable path all lead to a failure toast
            // plus a null delivery.
            val uri = result?.firstOrNull()?.availablePath
                ?.let(::uriFromPath)
            if (uri == null) {
                showUploadFailed(acceptType)
                deliver(null)
            } else {
                deliver(arrayOf(uri))
            }
        }

        // A second delivery is harmless because deliver returns early once the callback is
        // cleared.
        override fun onCancel() = deliver(null)

        override fun onPermissionDenied(
            permissions: List<String>,
            doNotAskAgain: Boolean,
        ) {
            showUploadFailed(acceptType)
            deliver(null)
        }
    }

    /**
     * Paths that already carry a content or file scheme come back unchanged; bare filesystem paths
     * go through FileProvider with the authority packageName + ".fileProvider".
     */
    private fun uriFromPath(path: String): Uri? {
        val parsed = Uri.parse(path)
        if (parsed.scheme == ContentResolver.SCHEME_CONTENT ||
            parsed.scheme == ContentResolver.SCHEME_FILE
        ) {
            return parsed
        }
        val file = File(path)
        // A missing file yields null, which mediaCallback treats as failure.
        if (!file.exists()) return null
        // FileProvider throws for files outside its configured roots; any exception here falls
        // back to a file Uri.
        return runCatching {
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileProvider",
                file,
            )
            activity.grantUriPermission(
                activity.packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
            uri
        }.getOrElse { Uri.fromFile(file) }
    }

    private fun showUploadFailed(acceptType: String) {
        // The chosen word fills the upload-failed string's format argument.
        val mediaType = when (acceptType) {
            TYPE_VIDEO -> "视频"
            TYPE_AUDIO -> "音频"
            TYPE_IMAGE -> "图片"
            else -> "文件"
        }
        activity.toast(activity.getString(R.string.web_media_upload_failed, mediaType))
    }

    private fun resolveAcceptType(acceptTypes: Array<String>?): String {
        var result: String? = null
        acceptTypes?.forEach { raw ->
            val type = raw.lowercase()
            if (type.isBlank()) return@forEach
            val normalized = when {
                type.contains(TYPE_IMAGE) -> TYPE_IMAGE
                type.contains(TYPE_VIDEO) -> TYPE_VIDEO
                type.contains(TYPE_AUDIO) -> TYPE_AUDIO
                else -> TYPE_OTHER
            }
            // Once any two types disagree the result is other and stays other, e.g. ["image/png",
            // "video/mp4"] gives other, and ["image/png", "image/jpeg"] gives image.
            result = when {
                result == null -> normalized
                result == normalized -> normalized
                else -> TYPE_OTHER
            }
        }
        // Null, empty or all-blank accept types resolve to other.
        return result ?: TYPE_OTHER
    }

    private fun reset() {
        fileCallback?.onReceiveValue(null)
        fileCallback = null
    }

    private fun deliver(uris: Array<Uri>?) {
        // The callback is cleared before it is invoked, so a re-entrant call cannot deliver twice.
        val callback = fileCallback ?: return
        fileCallback = null
        callback.onReceiveValue(uris)
    }

    companion object {
        /**
         * These prefixes serve both as match substrings and as category keys; TYPE_OTHER is only a
         * key.
         */
        private const val TYPE_IMAGE = "image/"
        private const val TYPE_VIDEO = "video/"
        private const val TYPE_AUDIO = "audio/"
        private const val TYPE_OTHER = "other"
    }
}
