/*
 * Lets a signed-in user bind a phone number: they enter an 11-digit number, request an SMS code
 * (after a captcha pop-up when remote config supplies a captcha URL), then submit the code. Two
 * flags, sendingCode and bindingPhone, block overlapping requests, and renderActions redraws the
 * inputs and buttons from those flags plus resendAvailableAt. After a code is sent, a countdown
 * coroutine updates the send button until resendAvailableAt passes, then hands the display back to
 * renderActions. Both network calls run in lifecycleScope, so they stop when the activity is
 * destroyed; a successful bind returns RESULT_OK and finishes.
 */
package com.thin.app.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.ext.hideSoftInput
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.databinding.ActivityBindPhoneBinding
import com.thin.app.kindspop.ShowPopUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BindPhoneActivity : BaseMVVMActivity<ActivityBindPhoneBinding, BaseViewModel>() {
    private val repository = LoginRepository()

    /**
     * Each flag is true only while its request is in flight, and either one blocks both actions.
     */
    private var sendingCode = false
    private var bindingPhone = false

    private var countdownJob: Job? = null
    /**
     * An elapsedRealtime deadline for the next resend; 0 means no countdown, because
     * elapsedRealtime is always positive.
     */
    private var resendAvailableAt = 0L

    override fun inflateBinding(inflater: LayoutInflater): ActivityBindPhoneBinding {
        return ActivityBindPhoneBinding.inflate(inflater)
    }

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig = BaseActivity.StatusBarConfig(
        isDecorFitsSystemWindows = true,
        isNavigationBarLightControlExplicit = true,
    )

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.sendCodeButton.setDebouncedClickListener { requestCode() }
        binding.bindButton.setDebouncedClickListener { bindPhone() }
    }

    private fun requestCode() {
        // A debounced click can still arrive while a request is running, so both flags are checked
        // first.
        if (sendingCode || bindingPhone) return
        val mobile = validatedMobile() ?: return
        hideSoftInput()

        val captchaUrl = AppRemoteConfig.verificationCodeUrl()
        // With no captcha configured, the code is requested directly with an empty verification
        // token.
        if (captchaUrl.isNullOrBlank()) {
            sendCode(mobile, "")
        } else {
            ShowPopUtils.showLoginCaptcha(this, resolveCaptchaUrl(captchaUrl)) { token ->
                sendCode(mobile, token)
            }
        }
    }

    private fun sendCode(mobile: String, verification: String) {
        // The captcha callback can fire later, after another request has started or the activity
        // is closing, so the guards are checked again here.
        if (sendingCode || bindingPhone || isFinishing || isDestroyed) return
        sendingCode = true
        renderActions()

        lifecycleScope.launch {
            when (val result = repository.sendBindCode(mobile, verification)) {
                is NetworkResult.Success -> {
                    viewModel.showMessage(getString(R.string.login_code_sent))
                    // elapsedRealtime is monotonic, so changing the device clock cannot shorten or
                    // extend the resend wait.
                    resendAvailableAt = SystemClock.elapsedRealtime() + RESEND_INTERVAL_MS
                    startCountdown()
                }

                is NetworkResult.Failure -> viewModel.showMessage(result.message)
            }

            // This runs after both the success and failure branches, so the send button is
            // unlocked either way.
            sendingCode = false
            renderActions()
        }
    }

    private fun bindPhone() {
        if (sendingCode || bindingPhone) return
        val mobile = validatedMobile() ?: return
        val code = binding.codeInput.text?.toString()?.trim().orEmpty()
        if (code.isBlank()) {
            viewModel.showMessage(getString(R.string.login_code_empty))
            return
        }

        hideSoftInput()
        bindingPhone = true
        renderActions()

        lifecycleScope.launch {
            when (val result = repository.bindPhone(mobile, code)) {
                is NetworkResult.Success -> {
                    viewModel.showMessage(getString(R.string.bind_phone_success))
                    setResult(RESULT_OK)
                    finish()
                }

                is NetworkResult.Failure -> viewModel.showMessage(result.message)
            }

            // On success this still runs after finish(), but it only updates views of a closing
            // activity.
            bindingPhone = false
            renderActions()
        }
    }

    private fun validatedMobile(): String? {
        // Without a live session a bind cannot succeed, so the screen closes instead of showing a
        // field error.
        val sessionActive = SessionManager.get().currentSession() != null
        if (!sessionActive) {
            viewModel.showMessage(getString(R.string.login_session_expired))
            finish()
            return null
        }

        val mobile = binding.phoneInput.text?.toString()?.trim().orEmpty()
        // Regex.matches must match the whole string, so only exactly 11 digits pass; a blank field
        // gets its own message.
        if (!MOBILE_PATTERN.matches(mobile)) {
            val messageRes = if (mobile.isBlank()) R.string.login_phone_empty else R.string.login_phone_invalid
            viewModel.showMessage(getString(messageRes))
            return null
        }

        return mobile
    }

    private fun startCountdown() {
        // Cancelling any earlier loop keeps two countdowns from writing to the same button.
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            while (true) {
                val remainingMs = resendAvailableAt - SystemClock.elapsedRealtime()
                // Rounds up to whole seconds: 59,001 ms shows 60, 1 ms shows 1, and 0 or less
                // gives 0 and ends the loop.
                val remainingSeconds = ((remainingMs + 999L) / 1000L).coerceAtLeast(0L)
                if (remainingSeconds == 0L) break

                binding.sendCodeButton.text = getString(R.string.login_get_code_countdown, remainingSeconds)
                binding.sendCodeButton.isEnabled = false
                // Polling every 250 ms makes the label change within a quarter second of each real
                // second boundary.
                delay(250)
            }
            // Restores the normal label and enabled state once the wait is over.
            renderActions()
        }
    }

    private fun renderActions() {
        val countingDown = resendAvailableAt > SystemClock.elapsedRealtime()
        binding.phoneInput.isEnabled = !bindingPhone
        binding.codeInput.isEnabled = !bindingPhone
        binding.sendCodeButton.isEnabled = !sendingCode && !bindingPhone && !countingDown
        binding.sendCodeButton.text = when {
            sendingCode -> getString(R.string.bind_phone_sending_code)
            countingDown -> {
                // countingDown means at least 1 ms remains, which rounds up to at least 1 second,
                // so the label never shows 0.
                val seconds = (((resendAvailableAt - SystemClock.elapsedRealtime()) + 999L) / 1000L).coerceAtLeast(1L)
                getString(R.string.login_get_code_countdown, seconds)
            }
            else -> getString(R.string.login_get_code)
        }
        binding.bindButton.isEnabled = !sendingCode && !bindingPhone
        binding.bindButton.text = getString(
            if (bindingPhone) R.string.bind_phone_binding else R.string.bind_phone_action
        )
    }

    // Relative captcha paths are resolved against the service host.
    private fun resolveCaptchaUrl(url: String): String {
        // Absolute http and https URLs are used unchanged.
        return if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            "https://service.example/".trimEnd('/') + "/" + url.trimStart('/')
        }
    }

    private fun applyWindowInsets() {
        // The margin from the layout is read once, so repeated insets passes add the status bar
        // height to the base margin instead of stacking it.
        val backButtonTopMargin = (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            binding.backButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = backButtonTopMargin + statusInsets.top
            }
            insets
        }
        // Asks for an insets pass so the listener runs even if insets were already dispatched.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun needTitleBar(): Boolean = false

    companion object {
        private const val RESEND_INTERVAL_MS = 60_000L
        private val MOBILE_PATTERN = Regex("\\d{11}")

        fun intent(context: Context): Intent = Intent(context, BindPhoneActivity::class.java)
    }
}
