/*
 * Explains notification access in a popup and then sends the user to the matching system request
 * or settings screen. maybeShow is the automatic entry point and runs only until the explained
 * flag is stored. Any dismissal of the popup stores that flag. showForUserAction ignores the flag.
 * Both entry points stop if a popup is already showing, the activity is ending, or notifications
 * already work. Both retry every 250 ms until the window has focus. Confirming the popup also
 * calls openPermission.
 */
package com.thin.app.push

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.lxj.xpopup.XPopup
import com.thin.app.kindspop.NotificationPermissionPopup

object NotificationPermissionCoordinator {
    private const val PREFS = "health_push"
    private const val KEY_EXPLAINED = "permission_explained_v3"
    private const val KEY_REQUESTED = "permission_requested"
    private const val REQUEST_NOTIFICATIONS = 4210
    private const val FOCUS_RETRY_DELAY_MS = 250L
    /**
     * This process-wide flag is shared by both entry points, so only one popup shows at a time. It
     * is cleared only by the popup's dismiss callback.
     */
    private var showing = false

    fun maybeShow(activity: Activity) {
        if (showing || activity.isFinishing || activity.isDestroyed || notificationsAllowed(activity)) return
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_EXPLAINED, false)) return
        if (!activity.hasWindowFocus()) {
            // Each retry re-runs every check, so the loop stops once the activity is finishing or
            // destroyed.
            activity.window.decorView.postDelayed({ maybeShow(activity) }, FOCUS_RETRY_DELAY_MS)
            return
        }
        showPopup(activity, prefs)
    }

    fun showForUserAction(activity: Activity) {
        if (showing || activity.isFinishing || activity.isDestroyed || notificationsAllowed(activity)) return
        if (!activity.hasWindowFocus()) {
            activity.window.decorView.postDelayed({ showForUserAction(activity) }, FOCUS_RETRY_DELAY_MS)
            return
        }
        showPopup(activity, activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE))
    }

    fun notificationsAllowed(context: Context): Boolean {
        // Below Android 13 there is no runtime POST_NOTIFICATIONS permission, so only the
        // app-level enabled switch decides.
        val permissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        return permissionGranted && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun showPopup(activity: Activity, prefs: SharedPreferences) {
        // Both popup callbacks run this, so declining also stops future automatic prompts.
        fun dismiss() {
            prefs.edit().putBoolean(KEY_EXPLAINED, true).apply()
            showing = false
        }
        val width = activity.resources.displayMetrics.widthPixels
        // Set before show(), so a focus retry that fires in the meantime returns early.
        showing = true
        XPopup.Builder(activity)
            .hasShadowBg(true)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .isViewMode(true)
            .popupWidth(width)
            .maxWidth(width)
            .asCustom(NotificationPermissionPopup(activity, ::dismiss) {
                dismiss()
                openPermission(activity, prefs)
            })
            .show()
    }

    private fun openPermission(activity: Activity, prefs: SharedPreferences) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!prefs.getBoolean(KEY_REQUESTED, false) ||
                activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            ) {
                prefs.edit().putBoolean(KEY_REQUESTED, true).apply()
                // The result arrives in the activity's onRequestPermissionsResult under request
                // code 4210.
                activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATIONS)
                return
            }
        }

        // Reached when notifications are switched off or the system no longer shows the request.
        // From Android 8 this opens the per-app notification page, and before that the app details
        // page.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)
            )
        }
        activity.startActivity(intent)
    }
}
