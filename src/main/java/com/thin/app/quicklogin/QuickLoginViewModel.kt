/*
 * Runs quick login as one chain inside a single coroutine: it checks privacy consent, prefetches
 * the device number, requests a carrier token, and then exchanges that token through the
 * repository. It emits on loginSuccess only when the exchange succeeds. Any failed step shows its
 * message and ends the chain.
 */
package com.thin.app.quicklogin

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.core.ui.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * 一键登录 ViewModel：取号 → 获取 token → 通过 repository 换取登录态。
 */
class QuickLoginViewModel(
    private val repository: QuickLoginRepository = QuickLoginRepository()
) : BaseViewModel() {

    /**
     * The channel is buffered, so a success sent while no one is collecting is kept until the UI
     * collects it. receiveAsFlow hands each value to one collector only.
     */
    private val successChannel = Channel<Unit>(Channel.BUFFERED)
    val loginSuccess: Flow<Unit> = successChannel.receiveAsFlow()

    fun login(context: Context) {
        // Without consent no coroutine is launched, so neither the prefetch nor the token request
        // runs.
        if (!PrivacyConsentManager.isGranted()) {
            showMessage("请先同意用户协议和隐私政策")
            return
        }
        viewModelScope.launch {
            showLoading("正在获取本机号码…")
            val prefetch = QuickLoginClient.prefetchMobileNumber(context)
            if (prefetch is QuickLoginResult.Failure) {
                hideLoading()
                showMessage(prefetch.message)
                return@launch
            }
            hideLoading()

            val result = QuickLoginClient.requestToken(context)
            when (result) {
                // A cancel ends the chain with no message; only Failure reports anything.
                QuickLoginResult.Cancelled -> {
                    // 用户主动取消，无提示
                }
                is QuickLoginResult.Failure -> showMessage(result.message)
                is QuickLoginResult.Success -> {
                    // This loading indicator covers only the exchange step, and hideLoading
                    // follows both the Success and Failure branches.
                    showLoading("正在登录…")
                    when (val exch = repository.exchange(result.data)) {
                        is NetworkResult.Success -> successChannel.send(Unit)
                        is NetworkResult.Failure -> showMessage(exch.message)
                    }
                    hideLoading()
                }
            }
        }
    }
}
