/*
 * Hosts web pages in a WebView screen whose behavior depends on a page type passed in the launch
 * intent. Requests carry extra headers built from the common network headers, the status-bar
 * height and the current session, with more user fields on the customer-service page. Pages call
 * back through a JavaScript object registered as "app", whose methods run their work on the UI
 * thread. On the close-account page a script is injected after load, back handling is bypassed,
 * notice links are redirected to a fixed notice page, and a successful close clears the session
 * and restarts at login.
 */
package com.thin.app.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.toSafeHttpHeaderValue
import com.thin.app.core.ui.BaseWebActivity
import com.thin.app.login.LoginActivity
import kotlin.LazyThreadSafetyMode

class AppWebActivity : BaseWebActivity() {

    /**
     * Read from the intent on first use; a missing extra gives an empty string, which matches none
     * of the page constants and so behaves like the default page.
     */
    private val pageType: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_PAGE_TYPE).orEmpty()
    }

    /**
     * Created with the activity and released in onDestroy.
     */
    private val fileChooser = WebFileChooser(this)

    override fun additionalHeaders(): Map<String, String> {
        val headers = NetworkModule.commonHeaders().toMutableMap()
        val info = NetworkModule.networkClientInfo()
        val session = SessionManager.get().currentSession()

        // 状态栏高度（dp）
        val density = resources.displayMetrics.density
        // When the resource is not found the id is 0 and the height falls back to 0.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val heightPx = if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        // Pixels are divided by density and truncated, so 72 px at density 3.0 is sent as "24".
        val topHdpi = (heightPx / density).toInt().toString()

        headers["top-h"] = topHdpi
        headers["channel"] = info.channel
        // Copied from the Device-Id entry of the common headers, or empty when that entry is
        // absent.
        headers["device"] = headers["Device-Id"] ?: ""
        headers["version"] = info.version
        headers["uid"] = session?.userId ?: ""
        
        // 客服页面额外附带用户信息 header
        if (pageType == PAGE_CUSTOMER_SERVICE) {
            headers["platform"] = info.target
            headers[""] = ""
            headers["register_source"] = info.channel  // 注册来源
            // Platform and register_source are sent even without a session; the user fields are
            // added only when someone is logged in.
            if (session != null) {
                headers["avatar"] = session.avatarUrl.orEmpty()
                headers["loginName"] = session.displayName.orEmpty()  // 登录账号名称
                headers["loginType"] = session.loginType.name.lowercase()  // 登录方式
                headers["nickname"] = session.displayName.orEmpty()
                headers["token"] = session.token
            }
        }
        // Keys are left as they are, and only the values pass through toSafeHttpHeaderValue.
        return headers.mapValues { it.value.toSafeHttpHeaderValue() }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean = fileChooser.onShowFileChooser(filePathCallback, fileChooserParams)

    override fun configureWebView(webView: WebView) {
        webView.addJavascriptInterface(AppJsBridge(), JS_NAME)
    }

    /**
     * Runs only on the close-account page, where it defines window.openUrl to forward to the
     * bridge, turning missing arguments into empty strings.
     */
    override fun onPageLoaded(webView: WebView, url: String?) {
        if (pageType != PAGE_CLOSE_ACCOUNT) return
        webView.evaluateJavascript(
            """(function() {
    window.openUrl = function(url, title) {
        if (window.$JS_NAME && window.$JS_NAME.openUrl) {
            window.$JS_NAME.openUrl(url || '', title || '');
        }
    };
})();""".trimIndent(),
            null,
        )
    }

    /**
     * Returns false on the close-account page without asking the base handling.
     */
    override fun handleWebBack(): Boolean {
        if (pageType == PAGE_CLOSE_ACCOUNT) return false
        return super.handleWebBack()
    }

    override fun handleUrl(uri: Uri?): Boolean {
        if (pageType == PAGE_CLOSE_ACCOUNT && isAccountCancellationNotice(uri)) {
            openAccountCancellationNotice()
            return true
        }
        return super.handleUrl(uri)
    }

    /**
     * Both path suffixes are checked, because "/accountcancel_ios" does not end with
     * "/accountcancel"; a raw URL that contains MALFORMED_NOTICE_URL matches whatever its path is.
     */
    private fun isAccountCancellationNotice(uri: Uri?): Boolean {
        val rawUrl = uri?.toString().orEmpty()
        if (rawUrl.contains(MALFORMED_NOTICE_URL, ignoreCase = true)) return true
        val path = uri?.path?.trimEnd(*charArrayOf()) ?: return false
        return path.endsWith(ANDROID_NOTICE_PATH, ignoreCase = true) ||
            path.endsWith(IOS_NOTICE_PATH, ignoreCase = true)
    }

    /**
     * Opens with the default page type, so the notice screen has none of the close-account
     * behavior.
     */
    private fun openAccountCancellationNotice() {
        open(
            context = this,
            url = ACCOUNT_CANCELLATION_NOTICE_URL,
            title = getString(R.string.mine_delete_notice_title),
        )
    }

    override fun onDestroy() {
        fileChooser.onDestroy()
        super.onDestroy()
    }

    /**
     * Pages other than close-account finish on any close. On close-account, only status "1" signs
     * out, and the clear-task flags leave the login screen as the only activity; any other status
     * keeps the page open.
     */
    private fun onJsClose(status: String?) {
        if (pageType != PAGE_CLOSE_ACCOUNT) {
            finish()
            return
        }
        if (status != CLOSE_SUCCESS) return
        SessionManager.get().clear()
        toast(getString(R.string.mine_delete_success))
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
        finish()
    }

    /**
     * JavaScript interface calls arrive off the UI thread, so each method hands its work to
     * runOnUiThread.
     */
    inner class AppJsBridge {
        @JavascriptInterface
        fun close(status: String?) = runOnUiThread { onJsClose(status) }

        /**
         * The status is ignored; both exit overloads just finish.
         */
        @JavascriptInterface
        fun exit(status: String?) = runOnUiThread { finish() }

        @JavascriptInterface
        fun exit() = runOnUiThread { finish() }

        @JavascriptInterface
        fun refresh() = runOnUiThread { binding.webView.reload() }

        @JavascriptInterface
        fun openUrl(url: String?, title: String?) = runOnUiThread {
            // On the close-account page the given url and title are ignored and the fixed notice
            // page opens instead.
            if (pageType == PAGE_CLOSE_ACCOUNT) {
                openAccountCancellationNotice()
                return@runOnUiThread
            }
            if (!url.isNullOrBlank()) open(this@AppWebActivity, url, title)
        }
    }

    companion object {
        private const val EXTRA_PAGE_TYPE = "page_type"
        private const val JS_NAME = "app"
        private const val CLOSE_SUCCESS = "1"
        private const val ACCOUNT_CANCELLATION_NOTICE_URL = "https://help.example/accountcancel"
        private const val ANDROID_NOTICE_PATH = "/accountcancel"
        private const val IOS_NOTICE_PATH = "/accountcancel_ios"
        private const val MALFORMED_NOTICE_URL = "https://help.exampleaccountcancel_ios"
        const val PAGE_DEFAULT = "default"
        const val PAGE_CLOSE_ACCOUNT = "close_account"
        const val PAGE_CUSTOMER_SERVICE = "customer_service"

        /**
         * A blank url starts nothing; the base intent is retargeted to this class and tagged with
         * the page type.
         */
        fun open(
            context: Context,
            url: String,
            title: String? = null,
            pageType: String = PAGE_DEFAULT,
        ) {
            if (url.isBlank()) return
            context.startActivity(
                BaseWebActivity.intent(context, url, title)
                    .setClass(context, AppWebActivity::class.java)
                    .putExtra(EXTRA_PAGE_TYPE, pageType),
            )
        }
    }
}
