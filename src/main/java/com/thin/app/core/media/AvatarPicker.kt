/*
 * Shows a pop-up that lets the user pick an avatar from the album or take one with the camera,
 * then passes the chosen image file to onSelected. Both sources share one result callback. That
 * callback shows a toast when permission is denied. Otherwise it turns the first returned media
 * into a readable file, or shows a read-failure toast.
 */
package com.thin.app.core.media

import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.entity.LocalMedia
import com.thin.app.R
import com.thin.app.core.common.ext.isValidFile
import com.thin.app.core.common.toast
import com.thin.app.core.media.mediaselect.mediaResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.media.mediaselect.takeImage
import com.thin.app.kindspop.ShowPopUtils
import java.io.File

fun AppCompatActivity.showAvatarPicker(
    onSelected: (File) -> Unit
) {
    // Built once and passed to both the album and camera requests, so either path ends in the same
    // file lookup and error toasts.
    val callback = mediaResultCallback(
        onPermissionDenied = { _, _ ->
            toast(getString(R.string.personal_info_avatar_permission_denied))
        },
        onResult = { result ->
            // Prefer realPath, fall back to availablePath.
            val media: LocalMedia? = result?.firstOrNull()
            val file: File? =
                media?.realPath?.takeIf { it.isNotBlank() }?.let { path ->
                    File(path).takeIf { it.isValidFile() }
                } ?: media?.availablePath?.let { File(it) }?.takeIf { it.isValidFile() }

            if (file != null) {
                onSelected(file)
            } else {
                // Reached when the result is null or empty, or when neither realPath nor
                // availablePath gives a file that passes isValidFile.
                toast(getString(R.string.personal_info_avatar_read_failed))
            }
        }
    )

    // Album picks of one image turn on the crop step. Camera captures set no crop. Neither path
    // compresses the image.
    ShowPopUtils.showSelectOrTakeMedia(
        this,
        getString(R.string.select_media_take_photo),
        onSelect = {
            selectImages(
                this,
                isCrop = true,
                maxSelectNum = 1,
                tipContents = getString(R.string.personal_info_avatar_album_permission),
                callback = callback
            )
        },
        onTake = {
            takeImage(
                this,
                tipContents = getString(R.string.personal_info_avatar_camera_permission),
                callback = callback
            )
        },
        onCancel = {}
    )
}

/**
 * Plain-call form, as in showAvatarPicker(this, viewModel::updateAvatar).
 */
@JvmName("showAvatarPickerFor")
fun showAvatarPicker(activity: AppCompatActivity, onSelected: (File) -> Unit) = activity.showAvatarPicker(onSelected)
