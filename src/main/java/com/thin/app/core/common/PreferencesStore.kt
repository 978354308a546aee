/*
 * String values in one private SharedPreferences file, named by the caller. Writing null removes
 * the key, so a later read gives null again.
 */
package com.thin.app.core.common

import android.content.Context

class PreferencesStore(context: Context, name: String) {
    private val preferences = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        preferences.edit().apply {
            if (value == null) remove(key) else putString(key, value)
        }.apply()
    }
}
