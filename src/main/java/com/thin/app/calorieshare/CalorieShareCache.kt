/*
 * Keeps the last overview, settings and widget payloads as Gson JSON in one private
 * SharedPreferences file, and reads them back as typed objects. Each key is built from the current
 * session when the call is made, so saves and reads after a user switch use that user's own
 * entries. Writes go through apply, which returns before the data reaches disk.
 */
package com.thin.app.calorieshare

import android.content.Context
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.ext.defaultGson

object CalorieShareCache {
    private const val PREFS = "calorie_share_cache"
    private const val OVERVIEW = "overview"
    private const val SETTINGS = "settings"
    private const val WIDGET = "widget"

    fun saveOverview(context: Context, value: CalorieShareOverviewPayload) {
        put(context, OVERVIEW, value)
        // Also stores the embedded settings, so that settings() reflects the latest saved
        // overview.
        value.settings?.let { saveSettings(context, it) }
    }

    fun overview(context: Context): CalorieShareOverviewPayload? = get(context, OVERVIEW)

    fun saveSettings(context: Context, value: CalorieShareSettingsPayload) {
        put(context, SETTINGS, value)
    }

    fun settings(context: Context): CalorieShareSettingsPayload? = get(context, SETTINGS)

    fun saveWidget(context: Context, value: CalorieShareWidgetPayload) {
        put(context, WIDGET, value)
    }

    fun widget(context: Context): CalorieShareWidgetPayload? = get(context, WIDGET)

    /**
     * Removes only the current user's three keys, and the entries of other users stay in the file.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .remove(key(OVERVIEW))
            .remove(key(SETTINGS))
            .remove(key(WIDGET))
            .apply()
    }

    private fun put(context: Context, suffix: String, value: Any) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(key(suffix), defaultGson.toJson(value))
            .apply()
    }

    /**
     * The reified T lets T::class.java name the payload class. A missing, blank or unparseable
     * entry yields null instead of throwing.
     */
    private inline fun <reified T> get(context: Context, suffix: String): T? {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key(suffix), null)
            ?.takeIf { it.isNotBlank() } ?: return null
        return runCatching { defaultGson.fromJson(raw, T::class.java) }.getOrNull()
    }

    // Entries are scoped per signed-in user, falling back to "guest".
    private fun key(suffix: String): String = "${SessionManager.get().currentSession()?.userId.orEmpty().ifBlank { "guest" }}_$suffix"
}
