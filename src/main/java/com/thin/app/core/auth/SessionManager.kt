/*
 * Keeps the signed-in user's session as JSON in private SharedPreferences and mirrors it in
 * memory, so reads never touch disk after construction. The network layer gets its token through
 * TokenProvider. Every save and clear updates the cache first, persists asynchronously and then
 * notifies a single observer. The class also remembers the last login type and whether the latest
 * clear was an explicit logout. initialize must run before get.
 */
package com.thin.app.core.auth

import android.content.Context
import android.content.SharedPreferences
import com.thin.app.core.network.TokenProvider
import org.json.JSONObject

class SessionManager private constructor(context: Context) : TokenProvider {
    private val preferences = context.applicationContext
        .getSharedPreferences("thin_user_session", Context.MODE_PRIVATE)

    /**
     * Loaded once at construction. Later reads come only from this field.
     */
    @Volatile
    private var cachedSession: UserSession? = readSession()

    /**
     * Only one observer is held, and registering another replaces it. The Boolean is true only for
     * saves made through saveLogin.
     */
    @Volatile
    private var observer: ((UserSession?, Boolean) -> Unit)? = null

    override fun token(): String? = currentSession()?.token

    val isLoggedIn: Boolean
        @JvmName("isLoggedInValue") get() = currentSession() != null

    /** Call form of isLoggedIn, for callers that write isLoggedIn(). */
    fun isLoggedIn(): Boolean = isLoggedIn

    fun currentSession(): UserSession? = cachedSession

    fun save(session: UserSession) {
        save(session, loginCompleted = false)
    }

    /**
     * The login type goes into its own edit, so it persists even if the session is later cleared.
     */
    fun saveLogin(session: UserSession) {
        preferences.edit().putString(KEY_LAST_LOGIN_TYPE, session.loginType.name).apply()
        save(session, loginCompleted = true)
    }

    fun lastLoginType(): LoginType? =
        preferences.getString(KEY_LAST_LOGIN_TYPE, null)
            ?.let { name -> runCatching { LoginType.valueOf(name) }.getOrNull() }

    /**
     * Calls back at once with the current session and false, so the caller needs no separate
     * initial read.
     */
    fun observeSessionChanges(observer: (UserSession?, Boolean) -> Unit) {
        this.observer = observer
        observer(cachedSession, false)
    }

    /**
     * Storing a session resets the explicit-logout flag, because a session now exists.
     */
    private fun save(session: UserSession, loginCompleted: Boolean) {
        cachedSession = session
        preferences.edit()
            .putString(KEY_SESSION, session.toJson().toString())
            .putBoolean(KEY_EXPLICIT_LOGOUT, false)
            .apply()
        observer?.invoke(session, loginCompleted)
    }

    fun clear() {
        clearInternal(explicitLogout = true)
    }

    fun clearExpiredSession() {
        clearInternal(explicitLogout = false)
    }

    fun wasExplicitlyLoggedOut(): Boolean =
        preferences.getBoolean(KEY_EXPLICIT_LOGOUT, false)

    private fun clearInternal(explicitLogout: Boolean) {
        // The type is captured before the cache is nulled, because it is needed afterwards.
        val lastType = cachedSession?.loginType
        cachedSession = null
        preferences.edit().apply {
            remove(KEY_SESSION)
            putBoolean(KEY_EXPLICIT_LOGOUT, explicitLogout)
            // Fills in the last login type only when none is stored yet, so a value written by
            // saveLogin is never overwritten.
            if (lastType != null && !preferences.contains(KEY_LAST_LOGIN_TYPE)) {
                putString(KEY_LAST_LOGIN_TYPE, lastType.name)
            }
        }.apply()
        observer?.invoke(null, false)
    }

    /**
     * Returns null when nothing is stored or when userId or token is missing. An unknown loginType
     * falls back to PASSWORD, blank strings become null, gender keeps only 0 or 1, and duration
     * keeps only 1..30.
     */
    private fun readSession(): UserSession? = runCatching {
        val json = JSONObject(preferences.getString(KEY_SESSION, null) ?: return null)
        UserSession(
            userId = json.getString("userId"),
            token = json.getString("token"),
            displayName = json.optString("displayName").ifBlank { null },
            avatarUrl = json.optString("avatarUrl").ifBlank { null },
            loginType = runCatching {
                LoginType.valueOf(json.optString("loginType"))
            }.getOrDefault(LoginType.PASSWORD),
            mobile = json.optString("mobile").ifBlank { null },
            vip = json.optString("vip").ifBlank { null },
            vipEt = json.optString("vipEt").ifBlank { null },
            heightCm = json.optInt("heightCm", 0),
            persistDays = json.optInt("persistDays", 0).coerceAtLeast(0),
            customRecipeCalorieTarget = json.optInt("customRecipeCalorieTarget", 0).coerceAtLeast(0),
            gender = json.optInt("gender", -1).takeIf { it == 0 || it == 1 },
            menstrualDurationDays = json.optInt("menstrualDurationDays", 0).takeIf { it in 1..30 },
        )
    }.getOrNull()

    /**
     * Null strings are written as empty strings, which readSession turns back into null through
     * ifBlank.
     */
    private fun UserSession.toJson(): JSONObject = JSONObject().apply {
        put("userId", userId)
        put("token", token)
        put("displayName", displayName.orEmpty())
        put("avatarUrl", avatarUrl.orEmpty())
        put("loginType", loginType.name)
        put("mobile", mobile.orEmpty())
        put("vip", vip.orEmpty())
        put("vipEt", vipEt.orEmpty())
        put("heightCm", heightCm)
        put("persistDays", persistDays)
        put("customRecipeCalorieTarget", customRecipeCalorieTarget)
        put("gender", gender)
        put("menstrualDurationDays", menstrualDurationDays)
    }

    companion object {
        private const val KEY_SESSION = "session"
        private const val KEY_LAST_LOGIN_TYPE = "last_login_type"
        private const val KEY_EXPLICIT_LOGOUT = "explicit_logout"

        @Volatile
        private var instance: SessionManager? = null

        fun initialize(context: Context): SessionManager {
            // Double-checked locking makes only the first call's context count. Later calls return
            // the existing instance.
            return instance ?: synchronized(this) {
                instance ?: SessionManager(context).also { instance = it }
            }
        }

        fun get(): SessionManager {
            // Throws IllegalStateException if initialize has not run yet.
            return instance ?: error("SessionManager has not been initialized")
        }
    }
}
