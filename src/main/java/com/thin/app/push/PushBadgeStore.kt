package com.thin.app.push

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PushBadgeStore {
    private const val PREFS = "health_push"
    private const val KEY_UNREAD = "unread"
    private const val KEY_UNREAD_COUNT = "unread_count"
    private const val MAX_BADGE_COUNT = 99

    private var appContext: Context? = null
    private val mutableUnread = MutableStateFlow(false)
    private var unreadCount = 0
    val unread: StateFlow<Boolean> = mutableUnread.asStateFlow()

    fun initialize(context: Context) {
        appContext = context.applicationContext
        val preferences = appContext!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        unreadCount = preferences.getInt(KEY_UNREAD_COUNT, if (preferences.getBoolean(KEY_UNREAD, false)) 1 else 0)
        mutableUnread.value = unreadCount > 0
    }

    @Synchronized
    fun markUnread() {
        val context = appContext ?: return
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        unreadCount = (unreadCount + 1).coerceAtMost(MAX_BADGE_COUNT)
        mutableUnread.value = true
        preferences.edit()
            .putBoolean(KEY_UNREAD, true)
            .putInt(KEY_UNREAD_COUNT, unreadCount)
            .apply()
        LauncherBadgeManager.set(context, unreadCount)
    }

    @Synchronized
    fun clear() {
        val context = appContext ?: return
        unreadCount = 0
        mutableUnread.value = false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_UNREAD, false)
            .putInt(KEY_UNREAD_COUNT, 0)
            .apply()
        LauncherBadgeManager.clear(context)
    }

    fun clearLauncherBadge() {
        val context = appContext ?: return
        LauncherBadgeManager.clear(context)
    }
}
