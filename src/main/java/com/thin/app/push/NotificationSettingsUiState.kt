/*
 * Screen state: reminder settings, a loading flag starting true, and the updating type.
 */
package com.thin.app.push

data class NotificationSettingsUiState(
    val settings: PushSettings = PushSettings(),
    val loading: Boolean = true,
    val updating: PushReminderType? = null
)
