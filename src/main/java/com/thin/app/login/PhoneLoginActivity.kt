/*
 * Runs a phone-number and SMS-code login screen and tries one-click login first on a fresh start.
 * The form checks the phone number and the agreement before asking the view model for a code or a
 * login. A captcha popup comes first only when remote config supplies an image URL. The view
 * model's countdown flow drives the get-code button, and a login success from either view model
 * opens the main screen and closes this one. System-bar insets grow the title bar and lift the
 * agreement row.
 */
package com.thin.app.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.core.common.ext.hideSoftInput
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityPhoneLoginBinding
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.quicklogin.QuickLoginViewModel
import kotlinx.coroutines.launch

/**
 * 手机号验证码登录页。
 */
class PhoneLoginActivity : BaseMVVMActivity<ActivityPhoneLoginBinding, LoginViewModel>() {
    /** 协议同意状态。 */
    private lateinit var agreement: LoginAgreementBinder

    /** One-click login is tried first; where the carrier can't serve it, the SMS form stays. */
    private val quickLogin: QuickLoginViewModel by viewModels()

    override fun inflateBinding(inflater: LayoutInflater): ActivityPhoneLoginBinding {
        return ActivityPhoneLoginBinding.inflate(inflater)
    }

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig {
        return BaseActivity.StatusBarConfig(transparent = true, applyTopInset = true)
    }

    override fun needTitleBar(): Boolean = false

    override fun initObserves() {
        // collect suspends, so the quick-login collector gets its own child launch and both
        // success streams are watched together while the screen is started.
        observeUiEvents(quickLogin)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { quickLogin.loginSuccess.collect { navigateToMain() } }
                viewModel.loginSuccess.collect { navigateToMain() }
            }
        }
        // The countdown runs in its own coroutine so it never waits behind the login collectors.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.codeCountdown.collect { renderCountdown(it) }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        agreement = LoginAgreementBinder(binding.agreementCheck, binding.agreementText)
        binding.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = updateCodeButton()
        })
        updateCodeButton()
        // Only a fresh creation starts quick login, so recreating the activity with saved state
        // doesn't trigger it again.
        if (savedInstanceState == null) quickLogin.login(this)
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.getCodeButton.setDebouncedClickListener { requestSmsCode() }
        binding.loginButton.setDebouncedClickListener { submitLogin() }
    }

    private fun requestSmsCode() {
        hideSoftInput()
        if (!validatePhone()) return
        if (!agreement.requireAgreed()) return

        val imageUrl = AppRemoteConfig.verificationCodeUrl()
        // With no captcha URL configured, the code is requested with an empty captcha; otherwise
        // the popup's entered value is sent.
        if (imageUrl.isNullOrBlank()) {
            viewModel.sendSmsCode(phoneText(), "")
        } else {
            ShowPopUtils.showLoginCaptcha(this, resolveCaptchaUrl(imageUrl)) { captcha ->
                viewModel.sendSmsCode(phoneText(), captcha)
            }
        }
    }

    private fun submitLogin() {
        hideSoftInput()
        if (!validatePhone()) return
        val code = binding.codeInput.text?.toString()?.trim().orEmpty()
        if (code.isBlank()) {
            viewModel.showMessage(getString(R.string.login_code_empty))
            return
        }
        // When requireAgreed returns false, submission stops here; the lambda handed to it holds
        // the same phoneLogin call.
        if (!agreement.requireAgreed(true) { viewModel.phoneLogin(phoneText(), code) }) return
        viewModel.phoneLogin(phoneText(), code)
    }

    private fun validatePhone(): Boolean {
        val phone = phoneText()
        if (phone.isBlank()) {
            viewModel.showMessage(getString(R.string.login_phone_empty))
            return false
        }
        // Only the trimmed length is checked, so any 11 characters pass; digits are not verified
        // here.
        if (phone.length != 11) {
            viewModel.showMessage(getString(R.string.login_phone_invalid))
            return false
        }
        return true
    }

    private fun renderCountdown(seconds: Int) {
        // For example, 60 disables the button and shows the countdown text; 0 restores the label
        // and lets the phone length decide the enabled state.
        if (seconds > 0) {
            binding.getCodeButton.isEnabled = false
            binding.getCodeButton.text = getString(R.string.login_get_code_countdown, seconds)
        } else {
            binding.getCodeButton.text = getString(R.string.login_get_code)
            updateCodeButton()
        }
    }

    private fun updateCodeButton() {
        // While a countdown is running, typing must not re-enable the button, so the countdown
        // keeps control.
        if (viewModel.codeCountdown.value > 0) return
        // The trimmed text "13800000000" has length 11 and enables the button; 10 characters
        // disable it.
        binding.getCodeButton.isEnabled = phoneText().length == 11
    }

    private fun phoneText(): String = binding.phoneInput.text?.toString()?.trim().orEmpty()

    /** 相对地址拼接到固定域名下。 */
    private fun resolveCaptchaUrl(url: String): String {
        // Absolute http or https URLs pass through unchanged.
        if (url.startsWith("http://") || url.startsWith("https://")) return url
        val baseUrl = "https://app-backend.example/".trimEnd('/')
        // Trimming both sides leaves exactly one slash, so "/img/code" and "img/code" resolve to
        // the same address.
        return "$baseUrl/${url.trimStart('/')}"
    }

    private fun navigateToMain() {
        MainActivity.start(this, true)
        finish()
    }

    private fun applyWindowInsets() {
        // The original height and margin are read once, before the listener, so repeated inset
        // dispatches add bars.top to the base values rather than adding them up again.
        val titleHeight = binding.titleBar.layoutParams.height
        val baseAgreementBottomMargin = binding.agreementRow.bottomMargin()
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.titleBar.updatePadding(top = bars.top)
            binding.titleBar.updateLayoutParams<ViewGroup.LayoutParams> {
                height = titleHeight + bars.top
            }
            binding.agreementRow.updateBottomMargin(baseAgreementBottomMargin + bars.bottom)
            insets
        }
        // Asks for a dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(binding.rootLayout)
    }

    private fun View.bottomMargin(): Int {
        // Views whose layout params carry no margins count as 0.
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        return params?.bottomMargin ?: 0
    }

    /** 仅在布局参数支持外边距且数值变化时更新底部外边距。 */
    private fun View.updateBottomMargin(bottom: Int) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null && params.bottomMargin != bottom) {
            params.bottomMargin = bottom
            // Reassigning layoutParams makes the view lay itself out again with the new margin.
            layoutParams = params
        }
    }

    companion object {
        /** 创建手机号验证码登录页 Intent。 */
        fun intent(context: Context): Intent = Intent(context, PhoneLoginActivity::class.java)
    }
}
