/*
 * Decides whether the app can show notifications right now. It checks the POST_NOTIFICATIONS grant
 * first, then the app-wide notification switch, then the importance of the app_runtime channel,
 * and any one of them can block.
 */
package com.thin.app.runtime

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object RuntimeNotifications {
    fun permissionMissing(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 the permission only needs a grant if the platform declares it as dangerous.
            val missing = runCatching {
                // Masking with PROTECTION_MASK_BASE drops the flag bits so only the base level is
                // compared, and a failed lookup counts as not dangerous.
                val protection = context.packageManager.getPermissionInfo(Manifest.permission.POST_NOTIFICATIONS, 0).run { protectionLevel and PermissionInfo.PROTECTION_MASK_BASE }
                protection == PermissionInfo.PROTECTION_DANGEROUS
            }.getOrDefault(false)
            // An absent or non-dangerous permission needs no grant, so nothing is missing.
            if (!missing) return false
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    }

    fun allowed(context: Context): Boolean {
        if (permissionMissing(context)) return false
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = context.getSystemService(NotificationManager::class.java)
                .getNotificationChannel("app_runtime")
            // A channel that has not been created yet passes, and only a channel set to
            // IMPORTANCE_NONE blocks.
            if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) return false
        }
        return true
    }
}
