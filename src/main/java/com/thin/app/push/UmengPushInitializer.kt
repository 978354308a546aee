/*
 * Sets up the push SDK: it configures how notifications look, decides for each incoming message
 * whether to show it, and routes taps into the app. initialize first readies the badge store, then
 * configures the SDK and the reminder channel. It installs a click handler that sends every tap
 * through openNotification. It also installs a message handler that, for each message, may consume
 * it for calorie sharing, suppress it by local settings, show it as a live activity, or fall back
 * to the default notification. Registration runs last and stores the device token on success,
 * while preInit is a lighter early step that readies both stores and pre-initializes the SDK.
 */
package com.thin.app.push

import android.app.Application
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent

import com.thin.app.MainActivity
import com.thin.app.calorieshare.CalorieSharePushHandler
import com.thin.app.core.common.AppLogger
import com.thin.app.core.sdk.AppSdkInitializer
import com.thin.app.home.CalorieShareDetailActivity
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

/** 初始化友盟推送通道 */
class UmengPushInitializer : AppSdkInitializer {
    override val name = "umeng_push"
    /**
     * Declares that this SDK needs privacy consent; initialize itself reports the policy as
     * granted to the SDK by passing true, without any check of its own.
     */
    override val requiresPrivacyConsent = true

    override fun initialize(application: Application) {
        // The badge store must be ready before any handler below calls markUnread or clear.
        PushBadgeStore.initialize(application)
        UMConfigure.submitPolicyGrantResult(application, true)
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(
            application,
            "YOUR_UMENG_APP_KEY",
            "huawei",
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_MESSAGE_SECRET"
        )
        val pushAgent = PushAgent.getInstance(application)
        // Notifications are displayed even while the app is in the foreground.
        pushAgent.setNotificationOnForeground(true)
        pushAgent.setResourcePackageName("com.thin.app")
        pushAgent.setPackageListenerEnable(false)
        pushAgent.setNotificationPlayVibrate(1)
        pushAgent.setNotificationPlaySound(1)
        // The channel is created here, before getNotificationChannel starts handing it out for
        // messages.
        ReminderNotificationChannel.ensureCreated(application)
        // All four click kinds go through the same routing, so the payload's "page" key picks the
        // destination rather than the SDK's action type.
        pushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            override fun launchApp(context: Context, msg: UMessage) = openNotification(context, msg)
            override fun openActivity(context: Context, msg: UMessage) = openNotification(context, msg)
            override fun openUrl(context: Context, msg: UMessage) = openNotification(context, msg)
            override fun dealWithCustomAction(context: Context, msg: UMessage) =
                openNotification(context, msg)
        }
        pushAgent.messageHandler = object : UmengMessageHandler() {
            // Every notification is posted on the reminder channel, whatever the message itself
            // specifies.
            override fun getNotificationChannel(
                context: Context,
                msg: UMessage
            ): NotificationChannel? = ReminderNotificationChannel.get(context)

            override fun dealWithNotificationMessage(context: Context, msg: UMessage?) {
                // For non-null messages the calorie-share handler always runs first, and the
                // message stops here only when it was handled and extra "silent" is "1". A handled
                // message without that flag still goes on to the gate and may be shown.
                if (msg != null && CalorieSharePushHandler.handle(context, msg.extra) &&
                    msg.extra?.get("silent") == "1"
                ) return
                // A null message skips the gate and reaches the default handler.
                if (msg != null && !PushNotificationGate.shouldDisplay(
                        context,
                        msg.extra,
                        msg.title,
                        msg.text
                    )
                ) {
                    AppLogger.d(TAG, "notification suppressed by local settings")
                    return
                }
                // Marked before the live-activity branch, so live activities and default
                // notifications both count as unread, while suppressed or silent messages do not.
                PushBadgeStore.markUnread()
                if (msg != null) {
                    val extra = msg.extra
                    // A non-null result means the payload describes a live activity; it is shown
                    // with the raw extras and the default notification is skipped.
                    val liveActivity = LiveActivityPayloadParser.parse(
                        extra,
                        msg.title,
                        msg.text
                    )
                    if (liveActivity != null) {
                        LiveActivityNotification.show(
                            context,
                            liveActivity,
                            extra
                        )
                        AppLogger.d(TAG, "live activity displayed: ${liveActivity.task}")
                        return
                    }
                }
                super.dealWithNotificationMessage(context, msg)
            }

            override fun dealWithCustomMessage(context: Context, msg: UMessage?) {
                if (msg != null) {
                    // Custom messages carry no display of their own, so a payload is built from
                    // the custom body plus extras; if calorie share handles it, the SDK default
                    // never runs.
                    val payload = CalorieSharePushHandler.customPayload(msg.custom, msg.extra)
                    if (CalorieSharePushHandler.handle(context, payload)) return
                }
                super.dealWithCustomMessage(context, msg)
            }
        }
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                // A null or whitespace token becomes empty, so nothing is stored and the log reads
                // registered=false.
                val token = deviceToken.orEmpty().trim()
                if (token.isNotEmpty()) PushDeviceStore.saveToken(application, token)
                AppLogger.d(TAG, "registered=${token.isNotEmpty()}")
            }

            override fun onFailure(errCode: String?, errDesc: String?) {
                AppLogger.e(TAG, "register failed: $errCode $errDesc")
            }
        })
    }

    /**
     * Clears the badge on any tap. Page "calorie_share" opens the detail screen, and any other
     * page opens MainActivity with page, type, code and meal_type as string extras, each "" when
     * missing so the receiver always finds all four keys.
     */
    private fun openNotification(context: Context, message: UMessage) {
        PushBadgeStore.clear()
        if (message.extra["page"] == "calorie_share") {
            // NEW_TASK is required because the context here is not guaranteed to be an activity.
            context.startActivity(
                CalorieShareDetailActivity.intent(context).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            )
            return
        }
        val intent = Intent(context, MainActivity::class.java).apply {
            // With SINGLE_TOP added to CLEAR_TOP, an existing MainActivity is handed the new
            // intent instead of being recreated (for a standard launch mode).
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("extra_push_page", message.extra["page"].orEmpty())
            putExtra("extra_push_type", message.extra["type"].orEmpty())
            putExtra("extra_push_code", message.extra["code"].orEmpty())
            putExtra("extra_push_meal_type", message.extra["meal_type"].orEmpty())
        }
        context.startActivity(intent)
    }

    companion object {
        private const val TAG = "UmengPush"

        /** 预初始化推送存储与友盟 SDK */
        fun preInit(context: Context) {
            // Unlike initialize, this also readies PushDeviceStore, which the register callback
            // writes to; it sets no handlers and does not register.
            PushBadgeStore.initialize(context)
            PushDeviceStore.initialize(context)
            UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", "huawei")
        }
    }
}
