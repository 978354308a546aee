/*
 * Shows a recharge payment page and checks the order once the user comes back from an outside
 * payment app or browser. By default the WebView stays unused: onResume hands the payment URL to
 * the system. The WebView is used only when the launching intent asks for it and the URL is not a
 * payment-app scheme. Payment-app navigations go through launchExternalPayment, whose flags are
 * turned into a pending check by onPause or onStop. The next onResume then queries the order and
 * finishes with OK or CANCELED.
 */
package com.thin.app.recharge

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.logD
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseWebActivity
import kotlinx.coroutines.launch

class RechargePaymentWebActivity : BaseWebActivity() {
    /**
     * Blocks a second order query. It is never reset, because every outcome of checkOrder finishes
     * the activity.
     */
    private var checkingOrder: Boolean = false
    private var paymentAppLaunched: Boolean = false
    /**
     * True only from the external launch until the next onPause or onStop, so a pause with some
     * other cause does not arm a check.
     */
    private var paymentAppOpening: Boolean = false
    private var shouldCheckOnResume: Boolean = false
    private val repository = RechargeRepository()
    private val outTradeNo: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_OUT_TRADE_NO).orEmpty()
    }

    private val paymentUri: Uri by lazy(LazyThreadSafetyMode.NONE) {
        Uri.parse(initialPageUrl).normalizeScheme()
    }

    private val paymentReferer: String by lazy(LazyThreadSafetyMode.NONE) {
        AppRemoteConfig.wechatAuthDomain()?.trim().orEmpty()
    }
    /**
     * Read fresh each time, so a scheme URL such as weixin forces outside handling even when the
     * internal browser was asked for.
     */
    private val useInternalWebView: Boolean
        get() = intent.getBooleanExtra(EXTRA_USE_INTERNAL_BROWSER, false) && !isPaymentAppUri(paymentUri)

    override fun initView(savedInstanceState: Bundle?) {
        // Restoring the launched flag also arms the check, so a recreated activity queries the
        // order instead of opening the payment again.
        paymentAppLaunched = savedInstanceState?.getBoolean(STATE_PAYMENT_APP_LAUNCHED) == true
        shouldCheckOnResume = paymentAppLaunched
        // 支付：默认使用外部浏览器打开支付链接；intent 里加了 EXTRA_USE_INTERNAL_BROWSER 时改用 WebView
        // 加载；支付 App scheme 链接则始终由 onResume 唤起支付 App，不走 WebView。
        binding.root.alpha = 0f
        // The root is hidden and transparent before base setup, so only the outside app or browser
        // is seen.
        binding.root.setBackgroundColor(Color.TRANSPARENT)
        super.initView(savedInstanceState)
    }

    override fun additionalHeaders(): Map<String, String> {
        if (!initialPageUrl.startsWith(TENPAY_URL_PREFIX, ignoreCase = true)) {
            return emptyMap()
        }
        return if (paymentReferer.isBlank()) emptyMap() else mapOf(HEADER_REFERER to paymentReferer)
    }

    override fun loadPage() {
        logD("H5 payment url=$initialPageUrl", LOG_TAG)
        logD("H5 payment Referer=${paymentReferer.ifBlank { "<empty>" }}", LOG_TAG)
        // Nothing loads in outside mode, or once a payment app was launched, for example after
        // recreation.
        if (!useInternalWebView || paymentAppLaunched) {
            return
        }
        super.loadPage()
    }

    override fun handleUrl(uri: Uri?): Boolean {
        logD("H5 navigation url=${uri ?: "<null>"}", LOG_TAG)
        if (uri != null && isPaymentAppUri(uri)) {
            // 微信/支付宝 scheme 只能交给系统打开支付 App。
            launchExternalPayment(Intent(Intent.ACTION_VIEW, uri.normalizeScheme()))
            return true
        }
        return super.handleUrl(uri)
    }

    private fun launchExternalPayment(paymentIntent: Intent) {
        // Only the first launch goes through; later scheme navigations are swallowed.
        if (paymentAppLaunched) {
            return
        }
        paymentAppLaunched = true
        // 记录跳转外部支付 App 的动作，回到本页面后再补订单状态确认。
        paymentAppOpening = true
        // Blanking the page stops it from redirecting further while the payment app is open.
        if (useInternalWebView) {
            stopPaymentPage()
        }
        // If no app can handle the intent, startActivity throws and the activity ends canceled
        // with a toast.
        runCatching { startActivity(paymentIntent) }
            .onFailure {
                paymentAppOpening = false
                setResult(RESULT_CANCELED)
                toast(getString(R.string.recharge_pay_failed))
                finish()
            }
    }

    override fun onPageLoaded(webView: WebView, url: String?) {
        logD("H5 page finished url=${url?.let { Uri.parse(it) } ?: "<null>"}", LOG_TAG)
    }

    private fun stopPaymentPage() {
        binding.webView.apply {
            stopLoading()
            // A plain client replaces the one set up before, so later loads in this WebView no
            // longer reach it.
            webViewClient = WebViewClient()
            loadUrl("about:blank")
            clearHistory()
        }
    }

    private fun isPaymentAppUri(uri: Uri?): Boolean {
        // The scheme is lowercased, so "Alipays" matches. A null URI or one with no scheme gives
        // false.
        val scheme = uri?.scheme?.lowercase() ?: return false
        return scheme in PAYMENT_APP_SCHEMES
    }

    override fun onPause() {
        // Pause and stop may both call this, but only the first call acts, because it clears
        // paymentAppOpening.
        markPaymentAppOpened()
        super.onPause()
    }

    override fun onStop() {
        markPaymentAppOpened()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // 未启用内置浏览器且尚未跳转时，交给系统浏览器或支付 App 打开支付链接；
        // 从支付 App 返回后再查询订单状态。
        if (!useInternalWebView && !paymentAppLaunched) {
            val intent = Intent(Intent.ACTION_VIEW, paymentUri)
            if (!isPaymentAppUri(paymentUri)) {
                // Only web URLs get the browsable category. Payment-app schemes go out as a plain
                // VIEW intent.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
            }
            launchExternalPayment(intent)
            return
        }
        // A check that was armed runs once, and the flag is cleared before the query.
        if (shouldCheckOnResume && !checkingOrder) {
            shouldCheckOnResume = false
            checkOrder()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_PAYMENT_APP_LAUNCHED, paymentAppLaunched)
        super.onSaveInstanceState(outState)
    }

    private fun markPaymentAppOpened() {
        if (!paymentAppOpening) {
            return
        }
        paymentAppOpening = false
        shouldCheckOnResume = true
    }

    private fun checkOrder() {
        if (checkingOrder) {
            return
        }
        // With no order number the order cannot be checked, so the activity ends canceled at once.
        if (outTradeNo.isBlank()) {
            toast(getString(R.string.recharge_h5_param_error))
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        checkingOrder = true
        lifecycleScope.launch {
            when (val result = repository.checkOrder(outTradeNo)) {
                is NetworkResult.Success -> {
                    repository.refreshUserSession()
                    setResult(RESULT_OK)
                    finish()
                }

                is NetworkResult.Failure -> {
                    // Every Failure result ends canceled, with no retry.
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    override fun needTitleBar(): Boolean = false

    companion object {
        private const val EXTRA_OUT_TRADE_NO = "extra_out_trade_no"
        private const val EXTRA_USE_INTERNAL_BROWSER = "extra_use_internal_browser"
        private const val HEADER_REFERER = "Referer"
        private const val LOG_TAG = "H5Payment"
        private const val STATE_PAYMENT_APP_LAUNCHED = "state_payment_app_launched"
        private const val TENPAY_URL_PREFIX = "https://wx.tenpay.com"

        private val PAYMENT_APP_SCHEMES = setOf("weixin", "alipays", "alipay")

        /**
         * Builds the base web intent, points it at this class, and adds the order number that
         * checkOrder needs later.
         */
        fun intent(context: Context, url: String, outTradeNo: String, useInternalBrowser: Boolean): Intent {
            return BaseWebActivity.intent(
                context,
                url,
                context.getString(R.string.recharge_pay_web_title),
            ).setClass(context, RechargePaymentWebActivity::class.java)
                .putExtra(EXTRA_OUT_TRADE_NO, outTradeNo)
                .putExtra(EXTRA_USE_INTERNAL_BROWSER, useInternalBrowser)
        }
    }
}
