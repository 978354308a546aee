/*
 * Exchanges a carrier quick-login token for an app session. The token's two fields are sent to the
 * backend inside safeApiCall. A successful reply is mapped into a UserSession tagged
 * LoginType.QUICK and passed to SessionManager. A failure is returned without any session being
 * saved.
 */
package com.thin.app.quicklogin

import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall

/**
 * Both collaborators default to the shared NetworkModule API and SessionManager.get(), and either
 * can be passed in place of those defaults.
 */
class QuickLoginRepository(
    private val api: QuickLoginApi = NetworkModule.create(QuickLoginApi::class.java),
    private val sessions: SessionManager = SessionManager.get(),
) {
    suspend fun exchange(carrierToken: CarrierToken): NetworkResult<UserSession> {
        // Only the network call runs inside safeApiCall. An exception from mapping the reply or
        // from saveLogin is not wrapped and reaches the caller.
        return when (
            val result = safeApiCall {
                api.exchange(
                    QuickLoginExchangeRequest(
                        ydToken = carrierToken.ydToken,
                        accessCode = carrierToken.accessCode,
                    ),
                )
            }
        ) {
            is NetworkResult.Success -> {
                val data = result.data
                // Missing numeric fields become 0. Height is truncated, not rounded, so 172.9
                // gives 172. Negative persistDays or calorie targets are clamped, so -3 gives 0.
                val session = UserSession(
                    userId = data.userId,
                    token = data.token,
                    displayName = data.displayName,
                    avatarUrl = data.avatarUrl,
                    loginType = LoginType.QUICK,
                    mobile = data.mobile,
                    vip = data.vip,
                    vipEt = data.vipEt,
                    heightCm = data.height?.toInt() ?: 0,
                    persistDays = data.persistDays?.coerceAtLeast(0) ?: 0,
                    customRecipeCalorieTarget = data.customRecipeCalorieTarget?.coerceAtLeast(0) ?: 0,
                    gender = data.gender,
                    menstrualDurationDays = data.menstrualDurationDays,
                )
                // Success is returned only after saveLogin has returned, so the caller never gets
                // a session that SessionManager has not received.
                sessions.saveLogin(session)
                NetworkResult.Success(session)
            }
            is NetworkResult.Failure -> result
        }
    }
}
