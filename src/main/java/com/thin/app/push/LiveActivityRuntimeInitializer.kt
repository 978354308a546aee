/*
 * Keeps the live activity notification in step with screen and clock changes by rebuilding it from
 * stored state on every such broadcast. install registers a single receiver per process and
 * refreshes at once. refresh can also be called directly inside the module. The installed flag and
 * receiver reference are process-wide state shared by all callers.
 */
package com.thin.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

object LiveActivityRuntimeInitializer {
    private var installed = false
    private var screenReceiver: BroadcastReceiver? = null

    // Preview without a stored activity is only enabled for the DEBUG2 flavor.
    private val debugPreviewEnabled: Boolean
        get() = "huawei".equals("DEBUG2", ignoreCase = true)

    fun install(context: Context) {
        // installed is set before registering, so repeat calls return without adding a second
        // receiver. The application context keeps the receiver independent of the caller's
        // lifetime.
        if (installed) return
        installed = true
        val appContext = context.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refresh(appContext)
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        // RECEIVER_NOT_EXPORTED exists only from API 33. These system broadcasts still reach a
        // non-exported receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            appContext.registerReceiver(receiver, filter)
        }
        screenReceiver = receiver
        refresh(appContext)
    }

    internal fun refresh(context: Context) {
        // Nothing is done when notifications are not allowed, or when showFasting returns true.
        if (!NotificationPermissionCoordinator.notificationsAllowed(context) || LiveActivityNotification.showFasting(context)) {
            return
        }
        // Otherwise any fasting notification is removed before the task notification is rebuilt.
        LiveActivityNotification.removeFasting(context)
        val activity = LiveActivityStateStore.load(context)
        if (activity == null && !debugPreviewEnabled) {
            return
        }
        val payload = activity?.payload ?: currentPayload()
        // A rest-type payload cancels the notification when rest reminders are turned off in the
        // push settings.
        if (payload.currentTaskType == LiveActivityTaskType.REST && !PushSettingsStore.isEnabled(context, PushReminderType.REST)) {
            LiveActivityNotification.cancel(context)
            return
        }
        val extra = activity?.extra ?: mapOf("page" to "home", "type" to "debug_live_activity")
        // alert is false on every refresh, including the minute ticks.
        LiveActivityNotification.show(context, payload, extra, alert = false)
    }

    private fun currentPayload(now: Long = System.currentTimeMillis()): LiveActivityPayload {
        return LiveActivitySchedule.payloadAt(now)
    }
}
