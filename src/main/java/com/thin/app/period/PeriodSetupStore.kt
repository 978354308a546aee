/*
 * Records, per user, whether the period setup has been seen. The flag lives in a private
 * preferences file, keyed by userId.
 */
package com.thin.app.period

import android.content.Context
import android.content.SharedPreferences

import com.thin.app.core.auth.UserSession

class PeriodSetupStore(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        "menstrual_cycle_setup",
        Context.MODE_PRIVATE,
    )

    /**
     * A user with no stored entry reads as not seen.
     */
    fun seen(owner: UserSession): Boolean = prefs.getBoolean(owner.userId, false)
    fun markSeen(owner: UserSession) {
        prefs.edit().putBoolean(owner.userId, true).apply()
    }
}
