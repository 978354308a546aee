/*
 * Turns the one-click login SDK's listener callbacks into suspend functions returning
 * QuickLoginResult. prefetchMobileNumber gets a masked number with its token ahead of time.
 * requestToken opens the carrier authorization page and yields a token plus access code, the same
 * two fields QuickLoginExchangeRequest carries. Blank values, SDK errors and user cancellation
 * become Failure or Cancelled results.
 */
package com.thin.app.quicklogin

import android.content.Context

import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/** 网易易盾一键登录 SDK 封装（预取号 + 授权页取 token） */
object QuickLoginClient {

    /** 预取号 */
    suspend fun prefetchMobileNumber(context: Context): QuickLoginResult<PrefetchedMobile> =
        suspendCancellableCoroutine { cont ->
            QuickLogin.getInstance().prefetchMobileNumber(object : QuickLoginPreMobileListener() {
                // Success needs both values non-blank; if either is blank the result is Failure
                // rather than a partial value.
                override fun onGetMobileNumberSuccess(token: String?, mobileNumber: String?) {
                    // The isActive check keeps a late or repeated callback from resuming a
                    // continuation that has already finished or been cancelled.
                    if (cont.isActive) {
                        cont.resume(
                            if (!token.isNullOrBlank() && !mobileNumber.isNullOrBlank()) {
                                QuickLoginResult.Success(PrefetchedMobile(token, mobileNumber))
                            } else {
                                QuickLoginResult.Failure("预取号结果为空")
                            }
                        )
                    }
                }

                // A null message falls back to a fixed default text, and the token passed on error
                // is ignored.
                override fun onGetMobileNumberError(token: String?, message: String?) {
                    if (cont.isActive) {
                        cont.resume(QuickLoginResult.Failure(message ?: "预取号失败"))
                    }
                }
            })
        }

    /** 唤起运营商授权页取 token 凭证 */
    suspend fun requestToken(context: Context): QuickLoginResult<CarrierToken> =
        suspendCancellableCoroutine { cont ->
            val quickLogin = QuickLogin.getInstance()
            // Every callback path calls quitActivity, so the authorization page closes whether or
            // not the coroutine is still waiting.
            quickLogin.onePass(object : QuickLoginTokenListener() {
                override fun onGetTokenSuccess(token: String?, accessCode: String?) {
                    // 取票成功后关闭运营商授权页
                    quickLogin.quitActivity()
                    if (cont.isActive) {
                        cont.resume(
                            if (!token.isNullOrBlank() && !accessCode.isNullOrBlank()) {
                                QuickLoginResult.Success(CarrierToken(token, accessCode))
                            } else {
                                QuickLoginResult.Failure("运营商 Token 为空")
                            }
                        )
                    }
                }

                override fun onGetTokenError(token: String?, message: String?) {
                    quickLogin.quitActivity()
                    if (cont.isActive) {
                        cont.resume(QuickLoginResult.Failure(message ?: "一键登录失败"))
                    }
                }

                // A user backing out maps to Cancelled, so callers can tell it apart from an SDK
                // error.
                override fun onCancelGetToken() {
                    quickLogin.quitActivity()
                    if (cont.isActive) cont.resume(QuickLoginResult.Cancelled)
                }
            })
        }
}
