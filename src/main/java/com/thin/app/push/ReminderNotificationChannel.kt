/*
 * Creates and returns the reminder notification channel on Android 8 (API 26) and above, with
 * default importance, the default notification sound and a vibration pattern. get calls
 * ensureCreated first and returns null below API 26.
 */
package com.thin.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import com.thin.app.R

/** Android 8+ 的提醒通知渠道。 */
internal object ReminderNotificationChannel {
    private const val CHANNEL_ID = "health_reminders_v1"

    /** 如果渠道不存在就创建；已存在则不做修改。 */
    fun ensureCreated(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // If the channel already exists, the method returns here. Edits to the sound, vibration or
        // texts below then reach only devices where the channel has not yet been created.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.push_reminder_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.push_reminder_channel_description)
            enableVibration(true)
            // The pattern alternates off and on durations in milliseconds: no delay, 250 on, 150
            // off, 250 on.
            vibrationPattern = longArrayOf(0, 250, 150, 250)
            setSound(soundUri, audioAttributes)
        }

        manager.createNotificationChannel(channel)
    }

    fun get(context: Context): NotificationChannel? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        ensureCreated(context)
        val manager = context.getSystemService(NotificationManager::class.java)
        return manager.getNotificationChannel(CHANNEL_ID)
    }
}
