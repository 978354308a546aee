/*
 * Wraps the XXPermissions library in top-level helpers that check and request Android runtime
 * permissions, with storage requests mapped onto a media permission set. The list getters pick
 * storage permissions from the platform level, and normalizeStoragePermissions turns legacy
 * storage entries into those lists before most requests go out. requestPermissionsWithTip first
 * sets or clears the library's global interceptor. It then normalizes the list, skips the request
 * when everything is already granted, and otherwise shows an explanation dialog whose confirm
 * button starts the actual request. The settings and location helpers at the end are independent
 * Context extensions.
 */
package com.thin.app.core.media.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.thin.app.core.common.ext.findActivity
import com.thin.app.core.media.R

/**
 * 全局权限拦截器,用于处理权限申请时
 */
fun setPermissionsBaseInterceptor() {
    //设置全局权限申请拦截器
    XXPermissions.setInterceptor(PermissionInterceptor())
}
/**
 * Shared by every requestPermissionsWithTip call; when set, it replaces the built-in AlertDialog
 * for the explanation prompt, and it is volatile so a value set on one thread is seen by the
 * dialog code on another.
 */
@Volatile
private var permissionTipDialogShower: PermissionTipDialogShower? = null

/**
 * Passing null switches the tip prompt back to the default AlertDialog.
 */
fun setPermissionTipDialogShower(shower: PermissionTipDialogShower?) {
    permissionTipDialogShower = shower
}
fun clearPermissionsBaseInterceptor() {
    //清除全局权限申请拦截器
    XXPermissions.setInterceptor(null)
}


/**
 * 检查管理设备存储权限是否已经获取
 */
fun checkManageStoragePermissionsGranted(context: Context): Boolean {
    return XXPermissions.isGranted(context, getManageStoragePermissionsList())
}

/**
 * 检查相册写入权限是否已经获取
 */
fun checkAlbumWritePermissionsGranted(context: Context): Boolean {
    // From Android 10 the write list is empty, so this returns true without asking the library.
    return getAlbumWritePermissionsList().isEmpty() ||
            XXPermissions.isGranted(context, getAlbumWritePermissionsList())
}

/**
 * 检查管理设备存储和其它权限是否已经获取
 * @param otherPermissions List<String>: 其它权限集合
 * @return Boolean
 */
fun checkManageStorageOtherPermissionsGranted(context: Context, otherPermissions: List<String>): Boolean {
    // Both checks must pass; the && skips the second check when the storage set is missing.
    return XXPermissions.isGranted(
        context,
        getManageStoragePermissionsList()
    ) &&
            checkPermissionsGranted(context, otherPermissions)
}

/**
 * 检查其它权限是否已经获取。
 * @param permissions Array<out String>
 * @return Boolean
 */
fun checkPermissionsGranted(context: Context, vararg permissions: String): Boolean {
    return XXPermissions.isGranted(context, permissions)
}

/**
 * 检查其它权限是否已经获取。
 * @param permissions List<String>
 * @return Boolean
 */
fun checkPermissionsGranted(context: Context, permissions: List<String>): Boolean {
    return XXPermissions.isGranted(context, permissions)
}

/**
 * 请求其它权限。
 */
fun requestPermissions(
    context: Context,
    permission: String,
    onPermissionCallback: OnPermissionCallback? = null
) {
    requestPermissions(context, listOf(permission), onPermissionCallback)
}

/**
 * 请求其它权限。
 */
fun requestPermissions(
    context: Context,
    permissions: List<String>,
    onPermissionCallback: OnPermissionCallback? = null
) {
    // Legacy storage names in the list are replaced before requesting, so a caller asking for
    // READ_EXTERNAL_STORAGE actually requests the three READ_MEDIA permissions.
    XXPermissions.with(context).permission(normalizeStoragePermissions(permissions))
        .request(onPermissionCallback)
}

/**
 * 如果已经申请了不再询问权限, 那么直接回调未全部授权的结果,避免再次申请, 触发系统提示
 */
fun requestPermissionsWithNotAskAgain(
    context: Activity,
    permissions: List<String>,
    onPermissionCallback: OnPermissionCallback? = null
) = if (XXPermissions.isDoNotAskAgainPermissions(context, permissions)) {
    // When any listed permission is marked do-not-ask-again, no request is made; the callback gets
    // onGranted with allGranted false and the full list, and no denial callback is made.
    onPermissionCallback?.onGranted(permissions, false)
} else {
    XXPermissions.with(context).permission(permissions).request(onPermissionCallback)
}

/**
 * 请求管理设备存储权限，适合相册的管理设备所有图片和文件
 */
fun requestManageStorage(context: Context, onPermissionCallback: OnPermissionCallback? = null) {
    requestManageStorageWith(context, emptyList(), onPermissionCallback)
}

/**
 * 请求管理设备存储和其它权限
 * @param context Context
 * @param otherPermissions List<String>: 其它权限集合
 * @param onPermissionCallback OnPermissionCallback # 权限审批结果
 */
fun requestManageStorageWith(
    context: Context,
    otherPermissions: List<String>,
    onPermissionCallback: OnPermissionCallback? = null
) {
    // The extra permissions are passed as given, without normalizeStoragePermissions.
    XXPermissions.with(context)
        .permission(getManageStoragePermissionsList())
        .permission(otherPermissions)
        .request(onPermissionCallback)
}


/**
 * 申请读取媒体文件的权限，大多数情况不用管系统版本，只需要使用本方法或[requestReadMediaWith],就能在适合的系统版本使用合适的权限
 */

fun requestReadMedia(context: Context, onPermissionCallback: OnPermissionCallback? = null) {
    requestReadMediaWith(context, emptyList(), onPermissionCallback)
}

/**
 * 申请读取媒体文件的权限，大多数情况不用管系统版本，只需要使用本方法或[requestReadMedia],
 * 就能在适合的系统版本使用合适的权限,本方法还可以一并申请其它权限
 * @param context Context
 * @param otherPermissions List<String>: 特定需要额外申请的其它权限
 * @param onPermissionCallback OnPermissionCallback?
 */

fun requestReadMediaWith(
    context: Context,
    otherPermissions: List<String>,
    onPermissionCallback: OnPermissionCallback? = null
) {
    XXPermissions.with(context).permission(getAlbumReadPermissionsList())
        .permission(otherPermissions)
        .request(onPermissionCallback)
}

/**
 * 获取相册读取媒体文件的权限列表
 */
fun getAlbumReadPermissionsList(): List<String> {
    // shouldUseReadMediaPermissions always returns true, so this always yields the three
    // READ_MEDIA permissions and the READ_EXTERNAL_STORAGE branch is never taken.
    return if (shouldUseReadMediaPermissions()) {
        //如果理论，应该判断Android COde大于等于13，使用READ_MEDIA_IMAGES，小于使用READ_EXTERNAL_STORAGE
        //但是这样在Android 13 以下操作会抛出权限找不到的异常。为了保险起见这里直接返回true。默认都使用READ_MEDIA_IMAGES，其他的权限的话在java中处理。
        listOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
    } else {
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}

/**
 * 获取管理设备存储的权限列表,Android 10 以下额外需要写入权限
 *
 * @return List<String>
 */
fun getManageStoragePermissionsList(): List<String> {
    // Below Android 10 the read-media set gets WRITE_EXTERNAL_STORAGE added; from 10 on only the
    // read set is returned.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (shouldUseReadMediaPermissions()) {
            getAlbumReadPermissionsList() + Manifest.permission.WRITE_EXTERNAL_STORAGE
        } else {
            listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    } else {
        getAlbumReadPermissionsList()
    }
}

/**
 * 获取相册写入媒体文件的权限列表,Android 10 及以上不需要权限
 */
fun getAlbumWritePermissionsList(): List<String> {
    // Only below Android 10 is a write permission needed; from 10 on the empty list tells callers
    // there is nothing to request.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (shouldUseReadMediaPermissions()) {
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    } else {
        emptyList()
    }
}

/** Property form of getAlbumWritePermissionsList. */
val albumWritePermissionsList: List<String>
    @JvmName("albumWritePermissionsValue") get() = getAlbumWritePermissionsList()

private fun shouldUseReadMediaPermissions(): Boolean {
    return true
}

/**
 * 将旧版存储权限替换为对应的相册读取/写入权限集合，并去重。
 */
fun normalizeStoragePermissions(permissions: List<String>): List<String> {
    // A mutable copy is edited, so the caller's list is left as it was.
    val normalizedPermissions = permissions.toMutableList()

    // remove drops only the first match and reports whether one existed, so a second copy of the
    // same legacy name stays in the list.
    if (normalizedPermissions.remove(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
        normalizedPermissions += getAlbumReadPermissionsList()
    }
    if (normalizedPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        normalizedPermissions += getAlbumReadPermissionsList()
    }
    // From Android 10 the write list is empty, so WRITE_EXTERNAL_STORAGE is simply dropped; for
    // example [WRITE_EXTERNAL_STORAGE, CAMERA] becomes [CAMERA].
    if (normalizedPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        normalizedPermissions += getAlbumWritePermissionsList()
    }
    // distinct keeps the first occurrence of each name: [MANAGE_EXTERNAL_STORAGE,
    // READ_EXTERNAL_STORAGE, CAMERA] becomes [CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO,
    // READ_MEDIA_AUDIO] even though the media set was added twice.
    return normalizedPermissions.distinct()
}

/** Also read directly by screens; its getter carries its own JVM name beside getCameraPermissions. */
@get:JvmName("cameraPermissionsValue")
val cameraPermissions =
    listOf(
        Manifest.permission.CAMERA
    )

fun getCameraPermissions(): List<String> {
    return cameraPermissions
}

private val locationPermissionsList =
    listOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

fun getLocationPermissionsList(): List<String> {
    return locationPermissionsList
}

private val callPhonePermissionsList =
    listOf(
        Manifest.permission.CALL_PHONE
    )

fun getCallPhonePermissionsList(): List<String> {
    return callPhonePermissionsList
}

/**
 * 申请需要给用户弹窗提示的权限操作
 * @param context Context
 * @param permissions List<String> 指定的需要弹窗显示以后申请的权限组，默认无
 * @param requestManageStorage Boolean 是否申请管理存储权限组
 * @param tipTitle String 说明弹窗的标题，默认[R.string.media_tip_title]
 * @param tipContent String 弹窗详细说明内容
 * @param tipStartText String 弹窗右边第一个按钮的内容，默认[R.string.media_tip_cancel]
 * @param tipEndText String 弹窗右边第二个按钮的内容，默认[R.string.media_tip_confirm]
 * @param callback OnPermissionCallback?
 */
fun requestPermissionsWithTip(
    context: Context,
    permissions: List<String> = emptyList(),
    requestManageStorage: Boolean = false, tipTitle: String = context.getString(
        R.string.media_tip_title
    ),
    tipContent: String = "", tipStartText: String = context.getString(
        R.string.media_tip_cancel
    ), tipEndText: String = context.getString(R.string.media_tip_confirm),
    needTip: Boolean = true, needUseCustomTipDialog: Boolean = true, callback: OnPermissionCallback? = null
): Boolean {

    //给用户弹窗提示的回调函数
    val function: ((userCallBack: () -> Unit) -> Unit) = {
            userClickSure ->
        val activity = context.findActivity()
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // The volatile field is read once into a local, so the null check and the show call
            // use the same instance.
            val shower = permissionTipDialogShower
            if (shower != null) {
                shower.show(
                    activity = activity,
                    tipTitle = tipTitle,
                    tipContent = tipContent,
                    tipStartText = tipStartText,
                    tipEndText = tipEndText,
                    onCancel = { callback?.onGranted(permissions, false) },
                    onConfirm = userClickSure
                )
            } else {
                // Fallback prompt when no custom shower is set; setCancelable(false) means only
                // one of the two buttons can close it, so exactly one path always runs.
                AlertDialog.Builder(activity)
                    .setTitle(tipTitle)
                    .setMessage(tipContent)
                    .setNegativeButton(tipStartText) { _, _ ->
                        callback?.onGranted(permissions, false)
                    }
                    .setPositiveButton(tipEndText) { _, _ ->
                        userClickSure()
                    }
                    .setCancelable(false)
                    .show()
            }
        } else {
            // With no live Activity to host a dialog, the prompt is skipped and the request starts
            // straight away.
            userClickSure()
        }
    }
    // This global interceptor change stays in effect for later requests from anywhere in the app,
    // not just this call.
    if (needUseCustomTipDialog) {
        //如果需要用户自定义显示弹窗，则去除权限库的弹窗，需要在主线程设置，是线程不安全的
        XXPermissions.setInterceptor(null)
    } else {
        //需要使用库自带的弹窗，用消息方式传递内容
        val interceptor = PermissionInterceptor()
        // The tip text goes to the library's own dialog through the interceptor; the function
        // built above is then ignored because needUseCustomTipDialog is false.
        interceptor.permissionContent = tipContent
        //设置全局权限申请拦截器
        XXPermissions.setInterceptor(interceptor)
    }

    // A mutable copy is passed because the overload below rewrites the list in place.
    return requestPermissionsWithTip(
        context = context,
        permissions = permissions.toMutableList(),
        requestManageStorage = requestManageStorage,
        needUseCustomTipDialog = needUseCustomTipDialog,
        needTip = needTip,
        function = function, callback = callback
    )
}

/**
 * Returns true only when nothing needs requesting: the list is empty, or needTip is set and
 * everything is granted. False means the result will arrive later through the callback.
 */
fun requestPermissionsWithTip(
    context: Context,
    permissions: MutableList<String> = mutableListOf(),
    requestManageStorage: Boolean = false,
    needUseCustomTipDialog: Boolean = true,
    needTip: Boolean = true,
    function: ((userCallBack: () -> Unit) -> Unit)? = null,
    callback: OnPermissionCallback? = null
): Boolean {

    // The manage-storage set is appended before normalization, so duplicates with the caller's own
    // entries are removed below.
    if (requestManageStorage) {
        permissions += getManageStoragePermissionsList()
    }

    // The list is rewritten in place, so the callbacks receive the normalized names rather than
    // the caller's originals.
    val normalizedPermissions = normalizeStoragePermissions(permissions)
    permissions.clear()
    permissions.addAll(normalizedPermissions)
    // An empty list counts as fully granted and is reported as such with no system call.
    if (permissions.isEmpty()) {
        callback?.onGranted(permissions, true)
        return true
    }

    if (needTip) {
        // The granted check happens only when needTip is set; with needTip false, an already
        // granted set still goes through a library request.
        if (checkPermissionsGranted(context, permissions)) {
            //权限已全部获取，不需要显示弹窗
            callback?.onGranted(permissions, true)
            return true
        }
        // The request is passed as the confirm action, so it runs only after the user accepts the
        // explanation or when no Activity can show it.
        if (function != null && needUseCustomTipDialog) {
            function.invoke {
                requestPermissionsWithTipFinal(context, permissions, callback)
            }
        } else {
            requestPermissionsWithTipFinal(context, permissions, callback)
        }
    } else {
        // Without a tip the request is made immediately, but the method still returns false.
        requestPermissionsWithTipFinal(context, permissions, callback)
    }
    return false

}

/**
 * The same request under the names the screens use: the context may come as activity, the list as
 * permissions, permissionsList, permissionArray or permission, the explanation title as
 * permissionTitle or explanationTitle, its text as tipMessage, message, permissionDeniedMessage or
 * explanationMessage, its buttons as explanationCancelText and explanationConfirmText, and the
 * callback as callback or requestResult. showDeniedTip, showSettingTip, interceptDoneForGo,
 * backToPreRequestTip, isDetail and forceRequest have no step here: the explanation is shown when
 * something is missing and every answer reaches the callback.
 */
fun requestPermissionsWithTip(
    activity: Context,
    permissions: List<String> = emptyList(),
    permissionsList: List<String> = permissions,
    permissionArray: List<String> = permissionsList,
    permission: List<String> = permissionArray,
    permissionTitle: String? = null,
    explanationTitle: String? = permissionTitle,
    tipMessage: String? = null,
    message: String? = tipMessage,
    permissionDeniedMessage: String? = message,
    explanationMessage: String? = permissionDeniedMessage,
    explanationCancelText: String? = null,
    explanationConfirmText: String? = null,
    showDeniedTip: Boolean = true,
    showSettingTip: Boolean = false,
    interceptDoneForGo: Boolean = false,
    backToPreRequestTip: Boolean = false,
    isDetail: Boolean = false,
    forceRequest: Boolean = false,
    requestResult: OnPermissionCallback? = null,
    callback: OnPermissionCallback? = requestResult,
): Boolean = requestPermissionsWithTip(
    context = activity,
    permissions = permission,
    tipTitle = explanationTitle ?: activity.getString(R.string.media_tip_title),
    tipContent = explanationMessage.orEmpty(),
    tipStartText = explanationCancelText ?: activity.getString(R.string.media_tip_cancel),
    tipEndText = explanationConfirmText ?: activity.getString(R.string.media_tip_confirm),
    callback = callback,
)

/**
 * Extension form for screens that request from themselves, as in
 * requestPermissionsWithTip(permissions = ..., tipMessage = ..., callback = ...).
 */
fun Context.requestPermissionsWithTip(
    permissions: List<String>,
    tipMessage: String? = null,
    showSettingTip: Boolean = false,
    callback: OnPermissionCallback? = null,
): Boolean = requestPermissionsWithTip(
    activity = this,
    permissions = permissions,
    tipMessage = tipMessage,
    showSettingTip = showSettingTip,
    callback = callback,
)

private fun requestPermissionsWithTipFinal(
    context: Context,
    permissions: MutableList<String> = mutableListOf(),
    callback: OnPermissionCallback? = null
) {
    requestPermissions(context, permissions, callback)
}

/**
 * 申请读取手机设备权限的方法
 * @param context Context
 * @param permissionContents String? 申请权限的说明文字，如果设置就会在程序替换默认的text
 * @param callback OnPermissionCallback?
 */
fun requestPhoneState(
    context: Context,
    permissionContents: String? = null,
    callback: OnPermissionCallback? = null
) {
    // Each of these single-purpose requests builds its own interceptor carrying the explanation
    // text and attaches it to this request builder, instead of replacing the global one.
    val permissions = XXPermissions.with(context).permission(Manifest.permission.READ_PHONE_STATE)
    val interceptor = PermissionInterceptor()
    interceptor.permissionContent = permissionContents
    permissions.interceptor(interceptor).request(callback)
}

fun requestCallPhone(
    context: Context,
    permissionContents: String? = null,
    callback: OnPermissionCallback? = null
) {
    val permissions = XXPermissions.with(context).permission(Manifest.permission.CALL_PHONE)
    val interceptor = PermissionInterceptor()
    interceptor.permissionContent = permissionContents
    permissions.interceptor(interceptor).request(callback)
}

/**
 * 申请安装apk安装的权限方法
 * @param context Context
 * @param permissionContents String? 申请权限的说明文字，如果设置就会在程序替换默认的text
 * @param callback OnPermissionCallback?
 */
fun requestInstallApk(
    context: Context,
    permissionContents: String? = null,
    callback: OnPermissionCallback? = null
) {
    val permissions =
        XXPermissions.with(context).permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
    val interceptor = PermissionInterceptor()
    interceptor.permissionContent = permissionContents
    permissions.interceptor(interceptor).request(callback)
}

/**
 * 申请获取定位权限的方法
 * @param context Context
 * @param permissionContents String? 申请权限的说明文字，如果设置就会在程序替换默认的text
 * @param callback OnPermissionCallback?
 */
fun requestLocation(
    context: Context,
    permissionContents: String? = null,
    callback: OnPermissionCallback? = null
) {
    // Only fine and coarse location are requested here; background location, which
    // getLocationPermissionsList includes, is left out.
    val permissions = XXPermissions.with(context)
        .permission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    val interceptor = PermissionInterceptor()
    interceptor.permissionContent = permissionContents
    permissions.interceptor(interceptor).request(callback)
}

/**
 * 跳转应用详情设置界面
 */
fun Context.gotoAppDetailSetting() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        // The package scheme with this app's package name opens this app's details page rather
        // than the general settings list.
        data = Uri.fromParts("package", packageName, null)
    }
    startActivity(intent)
}

fun Context.isLocationEnabled(): Boolean {
    // A missing or unexpected system service is treated as location off instead of throwing.
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        ?: return false
    // Either GPS or network location being on counts as enabled.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}

fun Context.openLocationSettings() {
    // runCatching discards any failure from startActivity, such as a device with no location
    // settings screen, so the call never throws.
    runCatching {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
