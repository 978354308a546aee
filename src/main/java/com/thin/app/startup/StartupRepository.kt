/*
 * Wraps the startup API calls and turns their responses into UserSession values that
 * SessionManager keeps. Every request goes through safeApiCall, and a NetworkResult.Failure from
 * it is passed back to the caller unchanged. refreshLoggedInUser needs an existing session and
 * merges the remote user info over it. guestLogin builds a new GUEST session from the response
 * alone and stores it only when the response carries both an ID and a token.
 */
package com.thin.app.startup

import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall

class StartupRepository(
    private val api: StartupApi = NetworkModule.create(StartupApi::class.java),
    private val sessions: SessionManager = SessionManager.get()
) {
    suspend fun loadConfig(): NetworkResult<Map<String, Any?>> {
        return safeApiCall { api.config() }
    }

    suspend fun refreshLoggedInUser(): NetworkResult<UserSession> {
        // Without a stored session no request is sent, and a Failure with code 401 is returned at
        // once.
        val current = sessions.currentSession() ?: return NetworkResult.Failure("登录状态已失效", 401)
        return when (val response = safeApiCall { api.refreshUser() }) {
            is NetworkResult.Failure -> response
            is NetworkResult.Success -> {
                val remote = response.data.userInfo ?: return NetworkResult.Failure("用户信息为空")
                // A null or blank userId or token, and a null gender or menstrualDurationDays,
                // keep the current values; the other fields take the remote value as is. Missing
                // numbers become 0, and negative persistDays or customRecipeCalorieTarget are
                // raised to 0, so -3 gives 0.
                val updated = current.copy(
                    userId = remote.userId?.takeIf { it.isNotBlank() } ?: current.userId,
                    token = remote.token?.takeIf { it.isNotBlank() } ?: current.token,
                    displayName = remote.displayName,
                    avatarUrl = remote.avatarUrl,
                    mobile = remote.mobile,
                    vip = remote.vip,
                    vipEt = remote.vipEt,
                    heightCm = remote.height?.toInt() ?: 0,
                    persistDays = remote.persistDays?.coerceAtLeast(0) ?: 0,
                    customRecipeCalorieTarget = remote.customRecipeCalorieTarget?.coerceAtLeast(0) ?: 0,
                    gender = remote.gender ?: current.gender,
                    menstrualDurationDays = remote.menstrualDurationDays ?: current.menstrualDurationDays
                )
                // The session is saved before Success is returned, so code that reads
                // SessionManager afterwards sees the refreshed values.
                sessions.save(updated)
                NetworkResult.Success(updated)
            }
        }
    }

    suspend fun guestLogin(): NetworkResult<UserSession> {
        return when (val response = safeApiCall { api.guestLogin() }) {
            is NetworkResult.Failure -> response
            is NetworkResult.Success -> {
                val remote = response.data.userInfo ?: return NetworkResult.Failure("游客登录数据为空")
                // A guest session needs both a non-blank userId and a non-blank token; if either
                // is missing, a Failure is returned and nothing is saved.
                val userId = remote.userId?.takeIf { it.isNotBlank() } ?: return NetworkResult.Failure("游客用户 ID 为空")
                val token = remote.token?.takeIf { it.isNotBlank() } ?: return NetworkResult.Failure("游客 Token 为空")
                val session = UserSession(
                    userId = userId,
                    token = token,
                    displayName = remote.displayName,
                    avatarUrl = remote.avatarUrl,
                    loginType = LoginType.GUEST,
                    mobile = remote.mobile,
                    vip = remote.vip,
                    vipEt = remote.vipEt,
                    heightCm = remote.height?.toInt() ?: 0,
                    persistDays = remote.persistDays?.coerceAtLeast(0) ?: 0,
                    customRecipeCalorieTarget = remote.customRecipeCalorieTarget?.coerceAtLeast(0) ?: 0,
                    gender = remote.gender,
                    menstrualDurationDays = remote.menstrualDurationDays
                )
                // Stored through saveLogin, unlike the refresh path, which uses save; only a fully
                // built session reaches this call.
                sessions.saveLogin(session)
                NetworkResult.Success(session)
            }
        }
    }
}
