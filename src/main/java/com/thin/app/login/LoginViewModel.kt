/*
 * Drives the login screen. Guest login, SMS-code login and SMS code requests each launch in
 * viewModelScope, wrap the repository call in showLoading/hideLoading, and report failures through
 * showMessage. A successful login sends one event into successChannel, which is exposed as
 * loginSuccess. A successful code request starts a 60-second CountDownTimer that publishes the
 * remaining seconds through codeCountdown, and sendSmsCode does nothing while that value is above
 * zero.
 */
package com.thin.app.login

import android.os.CountDownTimer
import androidx.lifecycle.viewModelScope
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val repository: LoginRepository = LoginRepository()
) : BaseViewModel() {

    /**
     * Buffered, so send does not suspend while no one collects; receiveAsFlow delivers each event
     * to only one collector.
     */
    private val successChannel = Channel<Unit>(Channel.BUFFERED)

    /** 游客登录或手机号登录成功后发出 */
    val loginSuccess = successChannel.receiveAsFlow()

    private val countdownState = MutableStateFlow(0)

    /** 发送验证码成功后 60 秒倒计时（秒） */
    val codeCountdown: StateFlow<Int> = countdownState.asStateFlow()

    private var countdownTimer: CountDownTimer? = null

    fun guestLogin() {
        viewModelScope.launch {
            showLoading("正在登录…")
            when (val result = repository.guestLogin()) {
                is NetworkResult.Success -> {
                    successChannel.send(Unit)
                }
                is NetworkResult.Failure -> showMessage(result.message)
            }
            hideLoading()
        }
    }

    fun phoneLogin(mobile: String, captcha: String) {
        viewModelScope.launch {
            showLoading("正在登录…")
            when (val result = repository.mobileLogin(mobile, captcha)) {
                is NetworkResult.Success -> {
                    successChannel.send(Unit)
                }
                is NetworkResult.Failure -> showMessage(result.message)
            }
            hideLoading()
        }
    }

    fun sendSmsCode(mobile: String, captchaToken: String) {
        // Checked before launching, so a repeated tap during the countdown sends no request and
        // shows no loading.
        if (countdownState.value > 0) return
        viewModelScope.launch {
            showLoading("正在发送验证码…")
            when (val result = repository.sendSmsCode(mobile, captchaToken)) {
                is NetworkResult.Success -> {
                    showMessage("验证码已发送")
                    startCountdown()
                }
                is NetworkResult.Failure -> showMessage(result.message)
            }
            hideLoading()
        }
    }

    private fun startCountdown() {
        // Cancels any earlier timer so that two timers never write countdownState at the same
        // time.
        countdownTimer?.cancel()
        countdownState.value = COUNTDOWN_SECONDS
        countdownTimer = object : CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds. For example, 59,001 ms left gives 60 and 58,999 ms
                // gives 59, so a tick with time left never shows 0 before onFinish runs.
                countdownState.value = ((millisUntilFinished + 999) / 1000).toInt()
            }

            override fun onFinish() {
                countdownState.value = 0
            }
        }.apply { start() }
    }

    override fun onCleared() {
        // Stops the timer so that it does not keep updating countdownState after the ViewModel is
        // cleared.
        countdownTimer?.cancel()
        super.onCleared()
    }

    companion object {
        private const val COUNTDOWN_SECONDS = 60
    }
}
