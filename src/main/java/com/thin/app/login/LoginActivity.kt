/*
 * Runs the login screen, with a phone entry and a guest entry, and moves on once the view model
 * reports a successful login. initView builds the agreement binder and the inset handling. The
 * guest click handler then checks that binder before calling guestLogin. The loginSuccess flow is
 * collected while the screen is started, and each emission opens MainActivity and closes this
 * screen.
 */
package com.thin.app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.MainActivity
import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

/** 登录页：品牌头图 + 双入口（手机号 / 游客）。 */
class LoginActivity : BaseMVVMActivity<ActivityLoginBinding, LoginViewModel>() {
    /**
     * Assigned in initView and only read by the guest button click, so it must exist before that
     * button can be tapped.
     */
    private lateinit var agreement: LoginAgreementBinder

    override fun inflateBinding(inflater: LayoutInflater): ActivityLoginBinding =
        ActivityLoginBinding.inflate(inflater)

    override fun needTitleBar(): Boolean = false

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig = BaseActivity.StatusBarConfig(
        statusBarDarkFont = true,
        navigationBarDarkIcon = true,
    )

    override fun initObserves() {
        lifecycleScope.launch {
            // Collection stops when the screen stops and resumes when it restarts, so navigation
            // is only triggered while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loginSuccess.collect { navigateToMain() }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        agreement = LoginAgreementBinder(
            checkView = binding.agreementCheck,
            textView = binding.agreementText,
        )
        renderLastLoginMethod()
    }

    override fun initViewClicks() {
        // The phone entry opens the phone login screen without checking the agreement here.
        binding.phoneLoginButton.setDebouncedClickListener { startActivity(PhoneLoginActivity.intent(this)) }
        binding.guestLoginButton.setDebouncedClickListener {
            // With the default arguments, an unchecked box makes requireAgreed shake the checkbox,
            // show a toast and return false, so guestLogin is not called.
            if (agreement.requireAgreed()) viewModel.guestLogin()
        }
    }

    private fun navigateToMain() {
        MainActivity.start(this, true)
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish()
    }

    private fun renderLastLoginMethod() {
        // Both SMS and QUICK mark the phone entry. Any other value, including none, leaves both
        // badges at their layout visibility.
        when (SessionManager.get().lastLoginType()) {
            LoginType.SMS, LoginType.QUICK -> binding.phoneLastUsedBadge.visibility = View.VISIBLE
            LoginType.GUEST -> binding.guestLastUsedBadge.visibility = View.VISIBLE
            else -> Unit
        }
    }

    private fun applyWindowInsets() {
        // The base margins are captured once, before the listener, so every inset dispatch adds
        // the bar size to the original margin instead of the last result. For example, a 40px
        // margin and a 60px status bar give 100, and a repeat dispatch still gives 100.
        val topBase = binding.logoImage.topMargin()
        val bottomBase = binding.agreementRow.bottomMargin()
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 按系统栏高度调整头图顶部与协议行底部的边距
            binding.logoImage.updateTopMargin(topBase + bars.top)
            binding.agreementRow.updateBottomMargin(bottomBase + bars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces an inset pass so the margins are applied even if the first dispatch has already
        // happened.
        ViewCompat.requestApplyInsets(binding.rootLayout)
    }

    /**
     * Returns 0 when the view's layout params carry no margins.
     */
    private fun View.topMargin(): Int =
        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

    private fun View.bottomMargin(): Int =
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

    private fun View.updateTopMargin(top: Int) {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // layoutParams is only reassigned, which requests a new layout, when the value actually
        // changes. This avoids extra layout passes on repeated inset dispatches.
        if (lp.topMargin != top) {
            lp.topMargin = top
            layoutParams = lp
        }
    }

    private fun View.updateBottomMargin(bottom: Int) {
        val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (lp.bottomMargin != bottom) {
            lp.bottomMargin = bottom
            layoutParams = lp
        }
    }
}
