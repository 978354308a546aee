/*
 * Wraps the recharge endpoints and returns each result as a NetworkResult. It loads VIP plans,
 * creates a payment order, checks an order and refreshes the user session. Every call goes through
 * safeApiCall, so callers branch on Success or Failure instead of catching errors. The refresh
 * merges server fields into the current session and saves it, so it needs a session to already
 * exist.
 */
package com.thin.app.recharge

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData

/**
 * Both dependencies have defaults, so callers can pass their own network and session sources
 * without changing any method.
 */
class RechargeRepository(
    private val api: RechargeApi = NetworkModule.create(RechargeApi::class.java),
    private val sessions: SessionManager = SessionManager.get()
) {
    /** 拉取 Vip.vipList 可用列表 */
    suspend fun loadVipPlans(): NetworkResult<List<VipPlanItem>> =
        when (val result = safeApiCall { api.vipList() }) {
            is NetworkResult.Success -> NetworkResult.Success(result.data.vipList.orEmpty())
            is NetworkResult.Failure -> result
        }

    /** 创建支付单 */
    suspend fun createOrder(
        goodsId: String,
        payType: RechargePayType,
        vipLocation: String = "1"
    ): NetworkResult<PayOrderResult> =
        safeApiCall {
            // Only goods_id, pay_type (from payType.apiValue) and vip_location vary per call;
            // pmtype and wechat_alipay_h5 are always sent as "1" and "0".
            api.createOrder(
                mapOf(
                    "goods_id" to goodsId,
                    "pay_type" to payType.apiValue,
                    "pmtype" to "1",
                    "wechat_alipay_h5" to "0",
                    "vip_location" to vipLocation
                )
            )
        }

    /** 主动查单 */
    suspend fun checkOrder(outTradeNo: String): NetworkResult<Unit> =
        safeApiCallIgnoreData { api.checkOrder(mapOf("out_trade_no" to outTradeNo)) }

    /** 刷新并保存本地 session 中的用户信息 */
    suspend fun refreshUserSession(): NetworkResult<UserSession> {
        // With no current session, this returns a Failure with code 401 before any network call is
        // made.
        val currentSession = sessions.currentSession()
            ?: return NetworkResult.Failure("登录状态已失效", 401)

        // A failed request is passed through unchanged and leaves the stored session untouched.
        return when (val result = safeApiCall { api.refreshUser() }) {
            is NetworkResult.Success -> {
                // A success whose userInfo is null still becomes a Failure, and nothing is saved.
                val userInfo = result.data.userInfo
                    ?: return NetworkResult.Failure("用户信息为空")
                // Each field keeps its local value when the server sends null, and userId and
                // token also keep it when blank, so an empty token never replaces a stored one.
                // persistDays and the calorie target are clamped at zero, so -3 is stored as 0.
                val refreshedSession = currentSession.copy(
                    userId = userInfo.userId?.takeIf { it.isNotBlank() } ?: currentSession.userId,
                    token = userInfo.token?.takeIf { it.isNotBlank() } ?: currentSession.token,
                    displayName = userInfo.displayName ?: currentSession.displayName,
                    avatarUrl = userInfo.avatarUrl ?: currentSession.avatarUrl,
                    mobile = userInfo.mobile ?: currentSession.mobile,
                    vip = userInfo.vip ?: currentSession.vip,
                    vipEt = userInfo.vipEt ?: currentSession.vipEt,
                    heightCm = userInfo.height?.toInt() ?: currentSession.heightCm,
                    persistDays = userInfo.persistDays?.coerceAtLeast(0) ?: currentSession.persistDays,
                    customRecipeCalorieTarget = userInfo.customRecipeCalorieTarget?.coerceAtLeast(0)
                        ?: currentSession.customRecipeCalorieTarget,
                    gender = userInfo.gender ?: currentSession.gender,
                    menstrualDurationDays = userInfo.menstrualDurationDays ?: currentSession.menstrualDurationDays
                )
                // Saving before returning means later currentSession reads see the merged values.
                sessions.save(refreshedSession)
                NetworkResult.Success(refreshedSession)
            }

            is NetworkResult.Failure -> result
        }
    }
}
