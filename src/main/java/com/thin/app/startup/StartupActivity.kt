/*
 * Gates app launch on privacy consent, waits for FengliPromotionManager to initialize, then asks
 * StartupViewModel to run its startup flow and routes onward once its state turns Complete. The
 * consent dialog answers through a fragment result keyed by PRIVACY_REQUEST, and both that answer
 * and an earlier grant funnel into startGuideOrApp. Because state collection restarts each time
 * the activity returns to STARTED, three flags keep startup and navigation from running twice. The
 * activity finishes itself in onStop, and only after navigation has been dispatched.
 */
package com.thin.app.startup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.ChannelManager
import com.thin.app.MainActivity
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.AppLogger
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.PrivacyPolicyDialogFragment
import com.thin.app.databinding.ActivityStartupBinding
import com.thin.app.guide.GuideActivity
import com.thin.app.guide.GuidePreference
import com.thin.app.guide.GuideVipActivity
import com.thin.app.login.LoginActivity
import com.thin.app.promotion.FengliPromotionManager
import com.thin.app.web.AppWebActivity
import kotlinx.coroutines.launch

/**
 * 启动页。
 *
 * 1. 协议弹窗授权（已授权则跳过）
 * 2. 等待风梨 SDK 初始化（最长 30s）
 * 3. 由 ViewModel 完成启动流程
 * 4. 决定下一个页面：首次引导 / VIP 首屏 / 主页 / 登录页
 *
 * 不显示标题栏，只展示启动图 + 进度条。
 */
class StartupActivity : BaseActivity<ActivityStartupBinding>() {

    private val viewModel: StartupViewModel by viewModels()
    /**
     * True only while the Fengli await is pending, so renderProgress keeps the bar visible even
     * when the view model state is not Loading.
     */
    private var waitingForFengli: Boolean = false
    /**
     * Set once the startup coroutine is launched, so a later consent result or repeated call
     * cannot start it again.
     */
    private var startupDispatched: Boolean = false
    /**
     * Set on the first Complete state, so Complete values delivered again when collection restarts
     * do not open a second screen.
     */
    private var navigationDispatched: Boolean = false

    override fun needTitleBar(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityStartupBinding {
        return ActivityStartupBinding.inflate(inflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 应用已在运行时再次从桌面图标启动，直接回到已有任务栈
        if (!isTaskRoot && intent.action == Intent.ACTION_MAIN &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        ) {
            finish()
            return
        }
        // Agreeing records consent and continues startup; declining finishes every activity in
        // this task, so the app exits.
        supportFragmentManager.setFragmentResultListener(
            PRIVACY_REQUEST,
            this,
        ) { _, result ->
            if (result.getBoolean("agreed")) {
                PrivacyConsentManager.grant()
                startGuideOrApp()
            } else {
                finishAffinity()
            }
        }

        // Retry reruns only the view model flow; consent and the Fengli wait are not repeated.
        binding.retryButton.setOnClickListener { viewModel.start() }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { renderState(it) }
            }
        }

        if (PrivacyConsentManager.isGranted()) {
            startGuideOrApp()
        } else {
            PrivacyPolicyDialogFragment.show(
                supportFragmentManager,
                PRIVACY_REQUEST,
                AppRemoteConfig.userAgreementUrl("https://app.example/"),
                AppRemoteConfig.privacyPolicyUrl("https://app.example/"),
            ) { url, title ->
                AppWebActivity.open(this, url, title)
            }
        }
    }

    private fun startGuideOrApp() {
        // Both the consent listener and the already-granted branch call this, so the guard keeps
        // startup to one run.
        if (startupDispatched) return
        startupDispatched = true
        waitingForFengli = true
        // Shows the bar at once, before any state emission, because waitingForFengli is now true.
        renderProgress()
        lifecycleScope.launch {
            val initialized = FengliPromotionManager.initializeAndAwait(
                this@StartupActivity,
                FENGLI_INITIALIZATION_TIMEOUT_MILLIS,
            )
            waitingForFengli = false
            // The await is capped at 30 000 ms, and viewModel.start runs either way; a false
            // result is only logged.
            if (!initialized) {
                AppLogger.e("StartupActivity", "Fengli initialization timed out after ${FENGLI_INITIALIZATION_TIMEOUT_MILLIS}ms")
            }
            viewModel.start()
        }
    }

    private fun renderState(state: StartupState) {
        renderProgress(state)
        // Error is the only state that shows the retry button and message; every other state hides
        // both and clears the text.
        binding.retryButton.visibility = if (state is StartupState.Error) View.VISIBLE else View.GONE
        binding.statusText.visibility = if (state is StartupState.Error) View.VISIBLE else View.GONE
        binding.statusText.text = (state as? StartupState.Error)?.message.orEmpty()
        if (state is StartupState.Complete) navigate(state.destination)
    }

    /**
     * Defaults to the current state so startGuideOrApp can refresh the bar without a new emission.
     */
    private fun renderProgress(state: StartupState = viewModel.state.value) {
        binding.progress.visibility = if (
            waitingForFengli || state is StartupState.Loading
        ) View.VISIBLE else View.GONE
    }

    private fun navigate(destination: StartupDestination) {
        if (navigationDispatched) return
        navigationDispatched = true
        when (destination) {
            StartupDestination.MAIN -> {
                // Checked in order: a forced or unfinished first guide wins, then the launch pay
                // screen for non-VIP users when remote config enables it, else the main screen.
                if (ChannelManager.shouldForceInitialGuide() || !GuidePreference.isFirstGuideCompleted(this)) {
                    startActivity(GuideActivity.intent(this).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                } else if (!VipAccess.isVip() && AppRemoteConfig.showLaunchPay()) {
                    GuideVipActivity.start(this, true)
                } else {
                    MainActivity.start(this)
                }
                overridePendingTransition(0, 0)
            }
            StartupDestination.LOGIN -> {
                startActivity(Intent(this, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Finishing here, not at navigation, keeps the splash until the next screen covers it;
        // isFinishing skips a repeated finish.
        if (navigationDispatched && !isFinishing) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    companion object {
        private const val FENGLI_INITIALIZATION_TIMEOUT_MILLIS = 30_000L
        private const val PRIVACY_REQUEST = "startup_privacy"
    }
}
