/*
 * XXPermissions interceptor that explains a request before the system asks. With a
 * permissionContent set, a dialog shows it first: confirm goes on to the system request, cancel
 * reports the missing permissions as denied. Without one the request starts at once.
 */
package com.thin.app.core.media.permission

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.thin.app.core.media.R

class PermissionInterceptor : IPermissionInterceptor {
    var permissionContent: String? = null

    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        callback: OnPermissionCallback?,
    ) {
        val content = permissionContent
        if (content.isNullOrBlank() || activity.isFinishing || activity.isDestroyed) {
            askSystem(activity, allPermissions, callback)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.media_tip_title)
            .setMessage(content)
            .setNegativeButton(R.string.media_tip_cancel) { _, _ ->
                val denied = allPermissions.filterNot { XXPermissions.isGranted(activity, listOf(it)) }
                deniedPermissionRequest(activity, allPermissions, denied, false, callback)
                finishPermissionRequest(activity, allPermissions, false, callback)
            }
            .setPositiveButton(R.string.media_tip_confirm) { _, _ ->
                askSystem(activity, allPermissions, callback)
            }
            .setCancelable(false)
            .show()
    }

    private fun askSystem(activity: Activity, allPermissions: List<String>, callback: OnPermissionCallback?) {
        super.launchPermissionRequest(activity, allPermissions, callback)
    }
}
