/*
 * Tracks in private SharedPreferences whether the feature popup has been shown for each signed-in
 * user. shouldShow reads the flag and markShown sets it, both under the same user-scoped key.
 */
package com.thin.app.calorieshare

import android.content.Context
import android.content.SharedPreferences
import com.thin.app.core.auth.SessionManager

object CalorieShareFeaturePopupStore {
    private const val PREFS = "calorie_share_feature_popup"
    /**
     * Key suffix; changing it makes every user's flag read as unset.
     */
    private const val VERSION = "v1"

    fun shouldShow(context: Context): Boolean {
        // A missing key reads false, so the popup shows the first time.
        return !preferences(context).getBoolean(key(), false)
    }

    fun markShown(context: Context) {
        preferences(context).edit().putBoolean(key(), true).apply()
    }

    private fun preferences(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    // Per-user key; falls back to "guest" when no user is signed in.
    private fun key(): String {
        val userId = (SessionManager.get().currentSession()?.userId ?: "").ifBlank { "guest" }
        return "${userId}_$VERSION"
    }
}
