package com.thin.app.push

import android.content.Context
import com.thin.app.core.auth.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PushDeviceStore {
    private const val PREFS = "health_push"
    private const val KEY_TOKEN = "device_token"
    private const val KEY_BOUND_ACCOUNT = "bound_account"

    private val mutableToken = MutableStateFlow("")
    val tokenUpdates: StateFlow<String> = mutableToken.asStateFlow()

    fun initialize(context: Context) {
        mutableToken.value = token(context)
    }

    fun saveToken(context: Context, token: String) {
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val previous = preferences.getString(KEY_TOKEN, "").orEmpty()
        val edit = preferences.edit().putString(KEY_TOKEN, token)
        if (previous != token) edit.remove(KEY_BOUND_ACCOUNT)
        edit.apply()
        mutableToken.value = token
    }

    fun token(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "").orEmpty()

    fun needsBind(context: Context): Boolean {
        val account = SessionManager.get().currentSession()?.userId.orEmpty()
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return account.isNotEmpty() &&
            token(context).isNotEmpty() &&
            preferences.getString(KEY_BOUND_ACCOUNT, "") != account
    }

    fun markBound(context: Context) {
        val account = SessionManager.get().currentSession()?.userId.orEmpty()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BOUND_ACCOUNT, account)
            .apply()
    }

    fun clearBound(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_BOUND_ACCOUNT)
            .apply()
    }
}
