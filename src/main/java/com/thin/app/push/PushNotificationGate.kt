package com.thin.app.push

import android.content.Context

object PushNotificationGate {
    fun shouldDisplay(
        context: Context,
        extra: Map<String, String>,
        title: String? = null,
        text: String? = null,
    ): Boolean {
        val type = PushReminderClassifier.classify(extra, title, text) ?: return true
        return PushSettingsStore.isEnabled(context, type)
    }
}
