/*
 * Returns a stable device id. It uses the system ANDROID_ID when that is non-blank and not the one
 * rejected value. Otherwise it uses a random UUID without dashes, saved once in private
 * preferences and reused after that.
 */
package com.thin.app.core.network

import android.content.Context
import android.provider.Settings
import java.util.UUID

internal object DeviceIdentity {
    private const val PREFERENCES_NAME = "thin_network_identity"
    private const val KEY_INSTALL_ID = "install_id"
    private const val INVALID_ANDROID_ID = "9774d56d682e549c"

    fun resolve(context: Context): String {
        val applicationContext = context.applicationContext
        // runCatching turns any exception from the settings lookup into null, which sends control
        // to the fallback.
        val androidId = runCatching {
            Settings.Secure.getString(
                applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }.getOrNull()
        if (!androidId.isNullOrBlank() && androidId != INVALID_ANDROID_ID) return androidId

        // Fall back to a locally generated install id when no usable ANDROID_ID exists
        val preferences = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // On the first fallback call, the new 32-character id is stored with asynchronous apply.
        // Later calls read it back.
        return preferences.getString(KEY_INSTALL_ID, null) ?: UUID.randomUUID()
            .toString()
            .replace("-", "")
            .also { preferences.edit().putString(KEY_INSTALL_ID, it).apply() }
    }
}
