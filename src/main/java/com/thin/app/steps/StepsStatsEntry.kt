/*
 * Gates navigation to the step statistics screen on the step-read permission. open either starts
 * the screen directly or shows a confirm popup whose allow action calls request. request launches
 * the system permission dialog, or a settings page once the system stops offering that dialog.
 * Both result callbacks go through finishRequest, which starts the saved Intent only when access
 * is granted. The launchers are registered in property initializers, so this object must be built
 * before the host Fragment is created.
 */
package com.thin.app.steps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.lxj.xpopup.core.BasePopupView
import com.thin.app.core.common.toast
import com.thin.app.kindspop.ShowPopUtils

// 进入 [StepsStatsActivity] 前的步数权限引导：缺少读取权限时先弹出说明弹窗，确认后申请权限；
// 之前已申请过且系统不再提示时，改为跳转系统设置页，返回后按实际授权结果决定是否进入。
class StepsStatsEntry(private val host: Fragment) {
    /**
     * Non-null from the moment a request launches until its result arrives. While set, it blocks
     * new opens and requests.
     */
    private var pendingDestination: Intent? = null
    /**
     * Kept so that dismissPrompt can close the popup before another one is shown.
     */
    private var dialogPopup: BasePopupView? = null

    // 仅在页面处于前台且没有进行中的请求时处理。
    fun open(date: String) {
        if (pendingDestination != null || !host.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val context = host.requireContext()
        val destination = StepsStatsActivity.intent(context, date)

        // 无需读取权限时直接进入。
        val permission = stepsReadPermission(context) ?: run { host.startActivity(destination); return }
        val healthConnect = permission == "android.permission.health.READ_STEPS"

        // Without Health Connect and with no step counter sensor, the popup is skipped and the
        // screen opens even if the permission is missing.
        val sensorUnavailable =
            context.getSystemService(SensorManager::class.java)?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null
        // 使用 Health Connect 或设备有计步传感器且尚未授权时，先弹出说明弹窗。
        if ((healthConnect || !sensorUnavailable) && !hasPermission(context, permission)) {
            dismissPrompt()
            val title = context.getString(com.thin.app.R.string.home_steps_permission_title)
            val content = context.getString(if (healthConnect) com.thin.app.R.string.home_steps_permission_content
                else com.thin.app.R.string.home_steps_sensor_permission_content)
            val allow = context.getString(com.thin.app.R.string.home_steps_permission_allow)
            val cancel = context.getString(com.thin.app.R.string.common_confirm_cancel)
            // The allow action rechecks that the host is attached, has a view and is resumed,
            // because the popup can outlive all three.
            dialogPopup = ShowPopUtils.showCommonConfirm(context, title, content, allow, cancel, { if (host.isAdded && host.view != null && host.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) request(context, permission, destination) })
            return
        }
        host.startActivity(destination)
    }

    fun dismissPrompt() {
        dialogPopup?.dismiss()
        dialogPopup = null
    }

    private fun request(context: Context, permission: String, destination: Intent) {
        if (pendingDestination != null) return
        // Covers the case where access was granted while the popup was showing.
        if (hasPermission(context, permission)) { host.startActivity(destination); return }
        // Holds one flag per permission string, recording that the system dialog was launched
        // before.
        val prefs = context.getSharedPreferences("home_steps_permissions", Context.MODE_PRIVATE)
        pendingDestination = destination
        val request = runCatching {
            // Example: on the first call the flag is false, so the dialog launches. After a denial
            // that still shows a rationale, the dialog launches again. Once the flag is true and
            // no rationale is shown, settings opens instead.
            if (prefs.getBoolean(permission, false) && !host.shouldShowRequestPermissionRationale(permission)) {
                // Health Connect permissions are managed on their own screen, and other
                // permissions on the app details page.
                val intent = if (permission == "android.permission.health.READ_STEPS") Intent("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS").putExtra(Intent.EXTRA_PACKAGE_NAME, context.packageName)
                else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                settingsRequest.launch(intent)
            } else {
                permissionRequest.launch(permission)
                prefs.edit().putBoolean(permission, true).apply()
            }
        }
        // If a launch throws, the pending state is cleared so that later opens still work.
        request.onFailure { pendingDestination = null; context.toast(context.getString(com.thin.app.R.string.home_steps_error)) }
    }

    private fun finishRequest(granted: Boolean) {
        // The destination is taken and cleared first, so a late or repeated result does nothing.
        val destination = pendingDestination ?: return
        pendingDestination = null
        if (granted && host.isAdded) host.startActivity(destination)
    }

    private fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private val permissionRequest: ActivityResultLauncher<String> =
        host.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            finishRequest(granted)
        }

    private val settingsRequest: ActivityResultLauncher<Intent> =
        host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // 从系统设置返回：按当前读取权限的实际授予状态判定。
            val context = host.context
            // Settings returns no grant result, so access is rechecked here. A null context or a
            // null permission yields false.
            val granted = context != null && stepsReadPermission(context)?.let { hasPermission(context, it) } == true
            finishRequest(granted)
        }

}
