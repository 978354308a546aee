/*
 * Opens the picture-selector gallery or camera for images, video and audio, and hands the picked
 * LocalMedia list to a ResultCallback. Each public entry point creates a PictureSelector from a
 * Context and calls takeMedia or selectMedia. Those first request runtime permissions with a tip
 * text, and only on a full grant do they configure the model, cache camera folder and optional
 * crop engine, then launch it. While the gallery is open, an intercept listener rewrites the
 * selector's own storage permission requests into the media permissions of the chosen mode. Other
 * helpers turn a picked path or content Uri into a readable cache file, and buildOptions sets the
 * look of the crop screen.
 */
package com.thin.app.core.media.mediaselect

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.utils.StyleUtils
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.isValidFile
import com.thin.app.core.common.ext.logE
import com.thin.app.core.media.R
import com.thin.app.core.media.mediaselect.engine.ImageFileEngine
import com.thin.app.core.media.permission.albumWritePermissionsList
import com.thin.app.core.media.permission.checkPermissionsGranted
import com.thin.app.core.media.permission.requestPermissionsWithTip
import java.io.File

/**
 * Returns the absolute path of a camera folder under the external cache, or under the internal
 * cache when externalCacheDir is null. Any failure is logged and yields null, and callers then set
 * no output folder.
 */
private fun cameraOutputDirectory(context: Context): String? {
    val directory = File(context.externalCacheDir ?: context.cacheDir, "picture_selector_camera")
    return runCatching {
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists. Throwing here sends the failure into runCatching.
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("Unable to create camera output directory: ${directory.absolutePath}")
        }
        directory.absolutePath
    }.onFailure { logE(it) }.getOrNull()
}

// Copies a content Uri into the cache and returns a file Uri for it; other Uris are returned unchanged.
internal fun copyCropInputToCache(context: Context, source: Uri): Uri? {
    // A null scheme or any non-content scheme comes back as it is, with no copy and no check that
    // the target exists.
    if (source.scheme != ContentResolver.SCHEME_CONTENT) return source
    // output is declared outside runCatching so the failure branch can delete a partly written
    // temp file.
    var output: File? = null
    return runCatching {
        val directory = File(context.cacheDir, "ucrop_input")
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("Unable to create crop input directory: ${directory.absolutePath}")
        }
        // A null MIME type becomes empty and falls to ".jpg". Only exact, case-insensitive png and
        // webp types get their own extension: "IMAGE/PNG" gives ".png", while "image/heic" gives
        // ".jpg".
        val mimeType = context.contentResolver.getType(source).orEmpty()
        val mimeExtension = when {
            mimeType.equals("image/png", ignoreCase = true) -> ".png"
            mimeType.equals("image/webp", ignoreCase = true) -> ".webp"
            else -> ".jpg"
        }
        // createTempFile adds a random middle part, so repeated copies of the same source never
        // overwrite each other. Only the failure branch below deletes these files.
        output = File.createTempFile("crop_input_", mimeExtension, directory)
        val file = checkNotNull(output)
        // A null stream from the provider is turned into an exception so the failure path runs.
        // use closes both streams even when copyTo throws.
        context.contentResolver.openInputStream(source)?.use { input ->
            file.outputStream().buffered().use { output -> input.copyTo(output) }
        } ?: throw IllegalStateException("Content provider returned no stream for $source")
        // A zero-length copy counts as a failure, so the caller gets null rather than a Uri to an
        // empty file.
        if (file.length() <= 0L) throw IllegalStateException("Crop input is empty: $source")
        Uri.fromFile(file)
    }.onFailure { throwable ->
        output?.delete()
        logE(throwable)
    }.getOrNull()
}

/**
 * Extension form of getMediaAvailablePath; a null receiver gives null.
 */
fun LocalMedia?.getAvailablePath(): String? = getMediaAvailablePath(this)

/**
 * Plain-call form, as in getAvailablePath(result?.firstOrNull()).
 */
@JvmName("getAvailablePathOf")
fun getAvailablePath(media: LocalMedia?): String? = getMediaAvailablePath(media)

/**
 * A null media or a null availablePath gives null. If resolving throws, the error is logged and
 * the raw availablePath is returned unchanged, so a non-null path in always gives a non-null path
 * out.
 */
fun getMediaAvailablePath(media: LocalMedia?): String? {
    val rawValue = media?.availablePath ?: return null
    return runCatching { resolveReadablePath(rawValue) }
        .onFailure { logE(it) }
        .getOrDefault(rawValue)
}

/**
 * Tries the string as a plain file path first, and otherwise parses it as a Uri. A file Uri
 * resolves to its path when that file passes isValidFile. A content Uri is copied into the cache
 * through the application context. Any other scheme, or a failed step, returns the input
 * unchanged. For example, a content Uri of a picked image becomes
 * cacheDir/media_uri/media_<random>.jpg when the copy succeeds.
 */
private fun resolveReadablePath(path: String): String {
    File(path).takeIf(File::isValidFile)?.let { return it.absolutePath }

    val uri = Uri.parse(path)
    return when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path?.let(::File)?.takeIf(File::isValidFile)?.absolutePath ?: path
        ContentResolver.SCHEME_CONTENT -> copyContentUriToCache(AppContext.get(), uri)?.absolutePath ?: path
        else -> path
    }
}

/**
 * Follows the same copy steps as copyCropInputToCache, with two differences. The extension comes
 * from a substring match, so "image/gif" maps to ".gif" here. A copy that fails isValidFile gives
 * null through takeIf instead of an exception.
 */
private fun copyContentUriToCache(context: Context, uri: Uri): File? {
    var output: File? = null
    return runCatching {
        val directory = File(context.cacheDir, "media_uri")
        // check throws IllegalStateException when the folder neither exists nor can be made, and
        // that lands in onFailure.
        check(directory.isDirectory || directory.mkdirs())
        val mime = context.contentResolver.getType(uri).orEmpty()
        val extension = when {
            // Because these are substring matches, the first type fragment found decides the
            // extension, in the order png, webp, gif.
            mime.contains("png") -> ".png"
            mime.contains("webp") -> ".webp"
            mime.contains("gif") -> ".gif"
            else -> ".jpg"
        }
        output = File.createTempFile("media_", extension, directory)
        val file = checkNotNull(output)
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().buffered().use { output -> input.copyTo(output) }
        } ?: error("empty stream")
        file.takeIf(File::isValidFile)
    }.onFailure { throwable ->
        output?.delete()
        logE(throwable)
    }.getOrNull()
}

/**
 * Maps a choose mode to the Android 13 media read permissions it needs. Any mode other than image,
 * video or audio, such as all-media, asks for all three.
 */
private fun mediaReadPermissions(chooseMode: Int) = when {
    chooseMode == SelectMimeType.ofImage() -> listOf(Permission.READ_MEDIA_IMAGES)
    chooseMode == SelectMimeType.ofVideo() -> listOf(Permission.READ_MEDIA_VIDEO)
    chooseMode == SelectMimeType.ofAudio() -> listOf(Permission.READ_MEDIA_AUDIO)
    else -> listOf(
        Permission.READ_MEDIA_IMAGES,
        Permission.READ_MEDIA_VIDEO,
        Permission.READ_MEDIA_AUDIO
    )
}

/**
 * Opens the gallery for images with optional crop. The crop ratio values are fixed at 0f here. A
 * null context returns without calling the callback. Some screens pass the context as activity
 * and the permission text as fakeDeniedHint or rationalePermissionMessage; compress asks for no
 * step, since no compress engine is set up.
 */
fun selectImages(
    context: Context? = null,
    isCrop: Boolean = false,
    isDisplayCamera: Boolean = true,
    needTip: Boolean = true,
    needUseCustomTipDialog: Boolean = true,
    maxSelectNum: Int = 1,
    selectedList: List<LocalMedia>? = null,
    tipContents: String? = null,
    callback: ResultCallback? = null,
    activity: Context? = null,
    compress: Boolean = false,
    fakeDeniedHint: String? = null,
    rationalePermissionMessage: String? = null,
) {
    // A null context ends the call silently, and the callback receives nothing.
    val host = context ?: activity
    val selector = host?.createSelector() ?: return
    selector.selectMedia(
        host,
        maxSelectNum = maxSelectNum,
        selectedList = selectedList,
        isDisplayCamera = isDisplayCamera,
        isPreview = true,
        isCrop = isCrop,
        needTip = needTip,
        needUseCustomTipDialog = needUseCustomTipDialog,
        cropX = 0f,
        cropY = 0f,
        tipContents = tipContents ?: fakeDeniedHint ?: rationalePermissionMessage,
        callback = callback
    )
}

/**
 * Extension form for screens that pick from themselves. The most that can be picked is
 * selectNumberRequired (also given as maxSelectCount or maxSelectNum), or one when isSingle;
 * useCameraAction shows the camera tile, isPreviewEnabled the preview, and the permission text
 * comes as permissionTip or permissionTipContent. isCompress, isWebImage and circleRadius ask for
 * steps this picker does not have (no compress engine, no circle crop).
 */
fun Context.selectImages(
    isCrop: Boolean = false,
    maxSelectNum: Int = 1,
    maxSelectCount: Int = maxSelectNum,
    selectNumberRequired: Int = maxSelectCount,
    isSingle: Boolean = selectNumberRequired <= 1,
    isPreviewEnabled: Boolean = true,
    useCameraAction: Boolean = true,
    isWebImage: Boolean = false,
    isCompress: Boolean = false,
    circleRadius: Boolean = false,
    permissionTipContent: String? = null,
    permissionTip: String? = permissionTipContent,
    onResult: ResultCallback? = null,
    callback: ResultCallback? = onResult,
) {
    createSelector().selectMedia(
        this,
        maxSelectNum = if (isSingle) 1 else selectNumberRequired,
        isDisplayCamera = useCameraAction,
        isPreview = isPreviewEnabled,
        isCrop = isCrop,
        tipContents = permissionTip,
        callback = callback
    )
}

/**
 * Works like selectImages, except that crop is forced on, the tip and custom tip dialog are always
 * on, and the caller supplies the crop ratio values.
 */
fun selectImagesWithCrop(
    context: Context?,
    isDisplayCamera: Boolean = true,
    maxSelectNum: Int = 1,
    selectedList: List<LocalMedia>? = null,
    cropX: Float = 0f,
    cropY: Float = 0f,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.selectMedia(
        context,
        maxSelectNum = maxSelectNum,
        selectedList = selectedList,
        isDisplayCamera = isDisplayCamera,
        isPreview = true,
        isCrop = true,
        needTip = true,
        needUseCustomTipDialog = true,
        cropX = cropX,
        cropY = cropY,
        callback = callback
    )
}

/**
 * Opens the camera directly for one photo. The custom tip dialog defaults to off here, unlike in
 * the gallery functions.
 */
fun takeImage(
    context: Context?,
    isCrop: Boolean = false,
    needUseCustomTipDialog: Boolean = false,
    tipContents: String? = null,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.takeMedia(
        context,
        SelectMimeType.ofImage(),
        isCrop = isCrop,
        needUseCustomTipDialog = needUseCustomTipDialog,
        tipContents = tipContents,
        callback = callback
    )
}

/**
 * Extension form used by the web file chooser. isCompress, isWebImage and videoUrl ask for nothing
 * the camera step does here.
 */
@JvmName("takeImageFrom")
fun Context.takeImage(
    isCompress: Boolean = false,
    isWebImage: Boolean = false,
    videoUrl: String = "",
    callback: ResultCallback? = null
) {
    takeImage(context = this, callback = callback)
}

/**
 * Takes a camera photo with crop always on. The custom tip dialog keeps takeMedia's default of
 * true.
 */
fun takeImageWithCrop(
    context: Context?,
    cropX: Float = 0f,
    cropY: Float = 0f,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.takeMedia(
        context,
        SelectMimeType.ofImage(),
        isCrop = true,
        cropX = cropX,
        cropY = cropY,
        callback = callback
    )
}

/**
 * Uses the screen width and height in pixels as the crop ratio values. A 1080 by 2400 display
 * gives cropX 1080f and cropY 2400f.
 */
fun selectWallpaperImage(
    context: Context?,
    maxSelectNum: Int = 1,
    selectedList: List<LocalMedia>?,
    callback: ResultCallback? = null
) {
    // Returns early when context is null. The smart cast then lets context be used as non-null
    // below.
    val metrics = context?.resources?.displayMetrics ?: return
    context.createSelector().selectMedia(
        context,
        maxSelectNum = maxSelectNum,
        selectedList = selectedList,
        isDisplayCamera = true,
        isPreview = true,
        isCrop = true,
        needTip = true,
        needUseCustomTipDialog = true,
        cropX = metrics.widthPixels.toFloat(),
        cropY = metrics.heightPixels.toFloat(),
        callback = callback
    )
}

/**
 * Records video through the camera. takeMedia applies minSecond and maxSecond only in video and
 * audio modes.
 */
fun takeVideo(
    context: Context?,
    minSecond: Int = 1,
    maxSecond: Int = 60,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.takeMedia(
        context,
        SelectMimeType.ofVideo(),
        minSecond = minSecond,
        maxSecond = maxSecond,
        callback = callback
    )
}

/**
 * Extension form used by the web file chooser: one recording of at most recordVideoSecond seconds.
 */
@JvmName("takeVideoFrom")
fun Context.takeVideo(
    numberRequired: Int = 1,
    recordVideoSecond: Int = 60,
    callback: ResultCallback? = null
) {
    takeVideo(context = this, maxSecond = recordVideoSecond, callback = callback)
}

/**
 * Opens a video-only gallery. Preview, gif and crop keep the defaults of selectMedia.
 */
fun selectVideos(
    context: Context?,
    isDisplayCamera: Boolean = true,
    maxSelectNum: Int = 1,
    selectedList: List<LocalMedia>? = null,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.selectMedia(
        context,
        chooseMode = SelectMimeType.ofVideo(),
        maxSelectNum = maxSelectNum,
        selectedList = selectedList,
        isDisplayCamera = isDisplayCamera,
        callback = callback
    )
}

/**
 * Extension form used by the web file chooser: at most numberRequired videos, with or without
 * preview.
 */
fun Context.selectVideos(
    enablePreview: Boolean = true,
    numberRequired: Int = 1,
    callback: ResultCallback? = null
) {
    createSelector().selectMedia(
        this,
        chooseMode = SelectMimeType.ofVideo(),
        maxSelectNum = numberRequired,
        isPreview = enablePreview,
        callback = callback
    )
}

/**
 * Audio capture asks for RECORD_AUDIO instead of CAMERA in takeMedia, and uses the same seconds
 * limits as video.
 */
fun takeAudio(
    context: Context?,
    minSecond: Int = 1,
    maxSecond: Int = 60,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.takeMedia(
        context,
        SelectMimeType.ofAudio(),
        minSecond = minSecond,
        maxSecond = maxSecond,
        callback = callback
    )
}

/**
 * Opens an audio-only gallery. Because the mode is audio, selectMedia adds RECORD_AUDIO and leaves
 * isDisplayCamera out of the permission list.
 */
fun selectAudios(
    context: Context?,
    isDisplayCamera: Boolean = true,
    maxSelectNum: Int = 1,
    selectedList: List<LocalMedia>? = null,
    callback: ResultCallback? = null
) {
    val selector = context?.createSelector() ?: return
    selector.selectMedia(
        context,
        chooseMode = SelectMimeType.ofAudio(),
        maxSelectNum = maxSelectNum,
        selectedList = selectedList,
        isDisplayCamera = isDisplayCamera,
        callback = callback
    )
}

/**
 * Selector factories for each host type. Every public function in this file uses the Context form.
 */
private fun Activity.createSelector(): PictureSelector = PictureSelector.create(this)

private fun Fragment.createSelector(): PictureSelector = PictureSelector.create(this)

private fun View.createSelector(): PictureSelector = PictureSelector.create(context)

private fun Context.createSelector(): PictureSelector = PictureSelector.create(this)

/**
 * Asks for CAMERA, or for RECORD_AUDIO in audio mode, and opens the camera only after every
 * requested permission is granted. No earlier selection is passed to the camera. A partial grant
 * returns silently, so the caller sees neither a result nor a cancel.
 */
private fun PictureSelector.takeMedia(
    context: Context,
    chooseMode: Int = SelectMimeType.ofImage(),
    minSecond: Int = 1,
    maxSecond: Int = 60,
    isCrop: Boolean = false,
    needUseCustomTipDialog: Boolean = true,
    tipContents: String? = null,
    cropX: Float = 0f,
    cropY: Float = 0f,
    callback: ResultCallback? = null
) {
    requestPermissionsWithTip(
        context,
        if (chooseMode == SelectMimeType.ofAudio()) listOf(
            Permission.RECORD_AUDIO
        ) else listOf(Permission.CAMERA),
        false,
        tipContent = if (!tipContents.isNullOrEmpty()) {
            tipContents
        } else when {
            chooseMode == SelectMimeType.ofImage() -> context.getString(R.string.media_permission_take_image)
            chooseMode == SelectMimeType.ofVideo() -> context.getString(R.string.media_permission_take_video)
            chooseMode == SelectMimeType.ofAudio() -> context.getString(R.string.media_permission_record_audio)
            else -> context.getString(R.string.media_permission_take_image)
        },
        needUseCustomTipDialog = needUseCustomTipDialog,
        callback = object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                // On a partial grant the camera is not opened and the callback is never called.
                if (!allGranted) return
                var model = this@takeMedia.openCamera(chooseMode)
                    .setSelectedData(null)
                // The output folder is set only when it could be made. Otherwise the model keeps
                // no output folder from this code.
                cameraOutputDirectory(context)?.let { model = model.setOutputCameraDir(it) }
                // Audio mode also gets the recording limits, through the video setters.
                if (chooseMode == SelectMimeType.ofVideo() || chooseMode == SelectMimeType.ofAudio()) {
                    model = model.setRecordVideoMinSecond(minSecond).setRecordVideoMaxSecond(maxSecond)
                }
                (if (isCrop) model.setCropEngine(ImageFileCropEngine(context, cropX, cropY)) else model)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        // The result is forwarded as it is and may be null.
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            callback?.onResult(result)
                        }

                        override fun onCancel() {
                            callback?.onCancel()
                        }
                    })
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                // The default onDenied runs first. The caller then learns which permissions were
                // refused and whether the system will ask again.
                super.onDenied(permissions, doNotAskAgain)
                callback?.onPermissionDenied(permissions, doNotAskAgain)
            }
        }
    )
}

/**
 * Builds the permission list from the mode's media read permissions, plus RECORD_AUDIO for audio
 * or CAMERA when the camera tile is shown. For example, image mode with the camera gives
 * READ_MEDIA_IMAGES and CAMERA. After a full grant it styles the gallery, picks single or multiple
 * mode, attaches the camera folder, optional crop engine and permission intercept listener, then
 * launches.
 */
private fun PictureSelector.selectMedia(
    context: Context,
    chooseMode: Int = SelectMimeType.ofImage(),
    maxSelectNum: Int = 1,
    selectedList: List<LocalMedia>? = null,
    isDisplayCamera: Boolean = true,
    isGif: Boolean = false,
    isPreview: Boolean = true,
    isCrop: Boolean = false,
    needTip: Boolean = true,
    needUseCustomTipDialog: Boolean = true,
    cropX: Float = 0f,
    cropY: Float = 0f,
    tipContents: String? = null,
    callback: ResultCallback? = null
) {
    val permissionsList = mediaReadPermissions(chooseMode).toMutableList()
    // Audio mode never adds CAMERA, even when isDisplayCamera is true.
    if (chooseMode == SelectMimeType.ofAudio()) permissionsList.add(Permission.RECORD_AUDIO)
    else if (isDisplayCamera) permissionsList.add(Permission.CAMERA)
    requestPermissionsWithTip(
        context,
        permissionsList,
        false,
        tipContent = if (!tipContents.isNullOrEmpty()) {
            tipContents
        } else when {
            chooseMode == SelectMimeType.ofImage() -> {
                if (isDisplayCamera) {
                    context.getString(R.string.media_permission_select_or_take_image)
                } else {
                    context.getString(R.string.media_permission_select_image)
                }
            }

            chooseMode == SelectMimeType.ofVideo() -> context.getString(R.string.media_permission_select_or_take_video)
            chooseMode == SelectMimeType.ofAudio() -> context.getString(R.string.media_permission_select_or_record_audio)
            else -> context.getString(R.string.media_permission_select_or_take_all)
        },
        needTip = needTip,
        needUseCustomTipDialog = needUseCustomTipDialog,
        callback = object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                if (!allGranted) return
                // One accent color tints both the check text and the bottom preview text. The
                // custom drawables set the checkbox and the count badge.
                val accentColor = ContextCompat.getColor(context, R.color.media_accent)
                val selectMainStyle = SelectMainStyle().apply {
                    selectTextColor = accentColor
                    setSelectBackground(R.drawable.ps_checkbox_selector_my)
                }
                val bottomNavBarStyle = BottomNavBarStyle().apply {
                    setBottomPreviewSelectTextColor(accentColor)
                    setBottomSelectNumResources(R.drawable.ps_num_oval_my)
                }

                var model = this@selectMedia.openGallery(chooseMode)
                    .setImageEngine(ImageFileEngine.glide)
                    .setSelectionMode(
                        if (maxSelectNum > 1) {
                            SelectModeConfig.MULTIPLE
                        } else {
                            SelectModeConfig.SINGLE
                        }
                    )
                    .isPreviewZoomEffect(isPreview)
                    .isPreviewImage(isPreview)
                    .isPreviewVideo(isPreview)
                    .isPreviewAudio(isPreview)
                    .setMaxSelectNum(maxSelectNum)
                    .setMaxVideoSelectNum(maxSelectNum)
                    .isDisplayCamera(isDisplayCamera)
                    .isGif(isGif)
                    .setSelectedData(selectedList)
                    .isFastSlidingSelect(maxSelectNum > 1)
                    .setSelectorUIStyle(
                        PictureSelectorStyle().apply {
                            this.selectMainStyle = selectMainStyle
                            this.bottomBarStyle = bottomNavBarStyle
                        }
                    )
                cameraOutputDirectory(context)?.let { model = model.setOutputCameraDir(it) }
                if (isCrop) model = model.setCropEngine(ImageFileCropEngine(context, cropX, cropY))
                // The intercept listener routes the selector's own later permission checks through
                // normalizeSelectorPermissions for this mode.
                model.setPermissionsInterceptListener(createPictureSelectorPermissionsInterceptListener(context, chooseMode))
                model.forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        callback?.onResult(result)
                    }

                    override fun onCancel() {
                        callback?.onCancel()
                    }
                })
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                super.onDenied(permissions, doNotAskAgain)
                callback?.onPermissionDenied(permissions, doNotAskAgain)
            }
        }
    )
}

// Replaces the legacy storage permissions requested by the selector with the media permissions of the choose mode.
private fun normalizeSelectorPermissions(permissions: List<String>, chooseMode: Int): List<String> {
    // Works on a copy, so the selector's list is never changed. For image mode with
    // [READ_EXTERNAL_STORAGE, CAMERA, READ_MEDIA_VIDEO], the legacy read is removed and
    // READ_MEDIA_IMAGES is appended. READ_MEDIA_VIDEO is then dropped as another mode's
    // permission, giving [CAMERA, READ_MEDIA_IMAGES].
    val selectedReadPermissions = mediaReadPermissions(chooseMode).toSet()
    val normalized = permissions.toMutableList()
    // True once a legacy read permission has been found and removed.
    val requestedLegacyRead = normalized.remove(Permission.MANAGE_EXTERNAL_STORAGE) or
            normalized.remove(Permission.READ_EXTERNAL_STORAGE)
    if (requestedLegacyRead) normalized.addAll(selectedReadPermissions)
    // WRITE_EXTERNAL_STORAGE is swapped for albumWritePermissionsList.
    if (normalized.remove(Permission.WRITE_EXTERNAL_STORAGE)) {
        normalized.addAll(albumWritePermissionsList)
    }
    val otherReadPermissions = setOf(
        Permission.READ_MEDIA_IMAGES,
        Permission.READ_MEDIA_VIDEO,
        Permission.READ_MEDIA_AUDIO
    )
    // Media read permissions of other modes are dropped, even if the selector asked for them
    // directly.
    normalized.removeAll { permission -> permission in otherReadPermissions && permission !in selectedReadPermissions }
    // distinct removes the duplicates that addAll may add and keeps first-occurrence order.
    return normalized.distinct()
}

/**
 * The selector calls hasPermissions to check and requestPermission to ask. Both normalize the
 * array for chooseMode first. They use the fragment's context when there is one, and otherwise the
 * context captured here.
 */
private fun createPictureSelectorPermissionsInterceptListener(
    context: Context,
    chooseMode: Int = SelectMimeType.ofImage()
): OnPermissionsInterceptListener = object : OnPermissionsInterceptListener {
    override fun hasPermissions(fragment: Fragment?, permissionArray: Array<String>?): Boolean {
        val safeContext = fragment?.context ?: context
        val requestedPermissions = permissionArray?.toList().orEmpty()
        // A null or empty array counts as already granted.
        if (requestedPermissions.isEmpty()) return true
        return checkPermissionsGranted(safeContext, normalizeSelectorPermissions(requestedPermissions, chooseMode))
    }

    override fun requestPermission(
        fragment: Fragment?,
        permissionArray: Array<String>?,
        call: OnRequestPermissionListener?
    ) {
        val safeContext = fragment?.context ?: context
        val permissions = normalizeSelectorPermissions(permissionArray?.toList().orEmpty(), chooseMode)
        // If normalizing leaves nothing to ask for, the selector is told at once that permission
        // is granted, with its original array.
        if (permissions.isEmpty()) {
            // Errors thrown by the selector's listener are caught and logged here instead of
            // propagating.
            runCatching { call?.onCall(permissionArray, true) }.onFailure { logE(it) }
            return
        }
        // needTip is false here, unlike the first request made in selectMedia.
        requestPermissionsWithTip(
            safeContext,
            permissions,
            needTip = false,
            callback = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // The selector receives its own original array rather than the normalized
                    // list, and allGranted decides the outcome.
                    runCatching { call?.onCall(permissionArray, allGranted) }.onFailure { logE(it) }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    // Any denial reports false to the selector.
                    runCatching { call?.onCall(permissionArray, false) }.onFailure { logE(it) }
                }
            }
        )
    }
}

/**
 * Sets up free-style uCrop with a frame and grid, an x by y aspect ratio, a 100x max zoom, quality
 * 100 compression and accent-colored controls. The toolbar and status bar follow the selector
 * style when its status bar color is nonzero. Otherwise they are grey with white widgets.
 */
internal fun buildOptions(
    context: Context,
    x: Float,
    y: Float,
    selectorStyle: PictureSelectorStyle?
): com.yalantis.ucrop.UCrop.Options {
    val options = com.yalantis.ucrop.UCrop.Options()
    options.setHideBottomControls(false)
    options.setFreeStyleCropEnabled(true)
    options.setShowCropFrame(true)
    options.setShowCropGrid(true)
    options.setCircleDimmedLayer(false)
    options.withAspectRatio(x, y)
    options.isCropDragSmoothToCenter(false)
    options.setSkipCropMimeType(null)
    options.isForbidCropGifWebp(false)
    options.isForbidSkipMultipleCrop(false)
    options.setMaxScaleMultiplier(100f)
    options.isDragCropImages(true)
    options.setCompressionQuality(100)
    options.setActiveControlsWidgetColor(ContextCompat.getColor(context, R.color.media_accent))

    // A statusBarColor of 0 counts as unset, so the grey defaults apply, just as they do for a
    // null style.
    if (selectorStyle != null && selectorStyle.selectMainStyle.statusBarColor != 0) {
        val selectMainStyle = selectorStyle.selectMainStyle
        val isDarkStatusBar = selectMainStyle.isDarkStatusBarBlack
        options.isDarkStatusBarBlack(isDarkStatusBar)
        if (StyleUtils.checkStyleValidity(selectMainStyle.statusBarColor)) {
            options.setStatusBarColor(selectMainStyle.statusBarColor)
            options.setToolbarColor(selectMainStyle.statusBarColor)
        } else {
            options.setStatusBarColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_grey))
            options.setToolbarColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_grey))
        }
        val titleBarStyle = selectorStyle.titleBarStyle
        if (StyleUtils.checkStyleValidity(titleBarStyle.titleTextColor)) {
            options.setToolbarWidgetColor(titleBarStyle.titleTextColor)
        } else {
            options.setToolbarWidgetColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_white))
        }
    } else {
        options.setStatusBarColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_grey))
        options.setToolbarColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_grey))
        options.setToolbarWidgetColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_white))
    }
    return options
}

/**
 * Adapts three lambdas to ResultCallback. Only onResult is required, and cancel and denial default
 * to no-ops, so mediaResultCallback { list -> } ignores both.
 */
fun mediaResultCallback(
    onCancel: () -> Unit = {},
    onPermissionDenied: (permissions: List<String>, doNotAskAgain: Boolean) -> Unit = { _, _ -> },
    onResult: (result: ArrayList<LocalMedia>?) -> Unit,
): ResultCallback {

    return object : ResultCallback {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            onResult.invoke(result)
        }

        override fun onCancel() {
            onCancel.invoke()
        }

        override fun onPermissionDenied(
            permissions: List<String>,
            doNotAskAgain: Boolean
        ) {
            onPermissionDenied.invoke(permissions, doNotAskAgain)
        }
    }

}
