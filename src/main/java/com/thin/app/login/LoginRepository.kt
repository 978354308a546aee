/*
 * Wraps the login API calls in safeApiCall helpers and turns successful login responses into a
 * saved UserSession. Guest and SMS login both send their payload through persistResult, which
 * checks the user ID and token before saving through SessionManager. Login codes and bind codes
 * use one endpoint and differ only by templateKey. bindPhone reads the current session before and
 * after its request, and it updates the stored mobile only when both reads match.
 */
package com.thin.app.login

import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData

class LoginRepository(
    private val api: LoginApi = NetworkModule.create(LoginApi::class.java),
    private val sessionManager: SessionManager = SessionManager.get()
) {
    /**
     * A network failure passes through unchanged, and a success still becomes a Failure if
     * persistResult finds the payload incomplete.
     */
    suspend fun guestLogin(): NetworkResult<UserSession> =
        safeApiCall { api.guestLogin() }.let { result ->
            when (result) {
                is NetworkResult.Failure -> result
                is NetworkResult.Success -> persistResult(result.data, LoginType.GUEST)
            }
        }

    suspend fun sendSmsCode(mobile: String, captchaToken: String): NetworkResult<Unit> {
        val tokenvv = SmsToken.tokenvv(mobile)
        return safeApiCallIgnoreData {
            api.sendSmsCode(
                mobile = mobile,
                captca = captchaToken,
                templateKey = "loginregister",
                tokenvv = tokenvv
            )
        }
    }

    suspend fun mobileLogin(mobile: String, captcha: String): NetworkResult<UserSession> {
        return safeApiCall { api.mobileLogin(mobile, captcha) }.let { result ->
            when (result) {
                is NetworkResult.Failure -> result
                is NetworkResult.Success -> persistResult(result.data, LoginType.SMS)
            }
        }
    }

    /**
     * Uses the same endpoint as sendSmsCode, but with the bindmobile template and the caller's
     * verify value in the captca field.
     */
    suspend fun sendBindCode(mobile: String, verify: String): NetworkResult<Unit> {
        return safeApiCallIgnoreData {
            api.sendSmsCode(
                mobile = mobile,
                captca = verify,
                templateKey = "bindmobile",
                tokenvv = SmsToken.tokenvv(mobile)
            )
        }
    }

    suspend fun bindPhone(mobile: String, captcha: String): NetworkResult<Unit> {
        // Without a current session there is no token to send, so the request is never made.
        val current = sessionManager.currentSession()
            ?: return NetworkResult.Failure("登录状态已失效，请重新登录")
        val result = safeApiCallIgnoreData {
            api.bindPhone(
                systemtype = "1",
                token = current.token,
                password = "",
                mobile = mobile,
                captcha = captcha
            )
        }
        // A failed request returns as-is and leaves the stored session untouched.
        if (result is NetworkResult.Success) {
            // Only store the new mobile if the session did not change during the request.
            val session = sessionManager.currentSession()
            // If the user logged out or switched accounts meanwhile, saving would attach the
            // mobile to the wrong session, so the request's success is reported as a Failure
            // instead.
            if (session != null && session.token == current.token && session.userId == current.userId) {
                sessionManager.save(session.copy(mobile = mobile))
            } else {
                return NetworkResult.Failure("登录状态已变化，请重试")
            }
        }
        return result
    }

    /**
     * Blank strings count as missing, so a userId of "  " fails the same way as null, and only a
     * complete session is ever saved.
     */
    private fun persistResult(payload: LoginPayload, loginType: LoginType): NetworkResult<UserSession> {
        val user = payload.userInfo
            ?: return NetworkResult.Failure("登录数据为空")
        val userId = user.userId?.takeIf { it.isNotBlank() }
            ?: return NetworkResult.Failure("用户 ID 为空")
        val token = user.token?.takeIf { it.isNotBlank() }
            ?: return NetworkResult.Failure("Token 为空")
        // Null numeric fields default to 0 and negative ones are clamped, so a persistDays of -3
        // becomes 0.
        val session = UserSession(
            userId = userId,
            token = token,
            displayName = user.displayName,
            avatarUrl = user.avatarUrl,
            loginType = loginType,
            mobile = user.mobile,
            vip = user.vip,
            vipEt = user.vipEt,
            heightCm = user.height?.toInt() ?: 0,
            persistDays = user.persistDays?.coerceAtLeast(0) ?: 0,
            customRecipeCalorieTarget = user.customRecipeCalorieTarget?.coerceAtLeast(0) ?: 0,
            gender = user.gender,
            menstrualDurationDays = user.menstrualDurationDays
        )
        // The session is stored before Success is returned, so callers receive one that is already
        // persisted.
        sessionManager.saveLogin(session)
        return NetworkResult.Success(session)
    }
}
