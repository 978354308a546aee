/*
 * Keeps AppRuntimeService in step with the app: each time the app comes to the foreground the
 * service's jobs are worked out again, and a screen that needs the service asks for the
 * notification permission the service's notification depends on.
 */
package com.thin.app.runtime

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.thin.app.push.NotificationPermissionCoordinator

object RuntimeCoordinator {
    private var installed = false

    fun install(application: Application) {
        if (installed) return
        installed = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                AppRuntimeService.synchronize(application)
            }
        })
    }

    /**
     * Called when a screen that relies on the service is shown.
     */
    fun onVisible(activity: Activity) {
        if (AppRuntimeService.tasks(activity).needed && RuntimeNotifications.permissionMissing(activity)) {
            NotificationPermissionCoordinator.maybeShow(activity)
        }
        AppRuntimeService.synchronize(activity)
    }
}
