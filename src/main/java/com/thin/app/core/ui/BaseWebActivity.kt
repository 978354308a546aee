/*
 * Hosts a WebView that loads the URL passed in the launching Intent, with a title bar, a progress
 * bar and an error layout with a retry button. initView configures settings, installs the client
 * objects from the overridable factories, applies insets, registers back handling and then calls
 * loadPage. The page client and the chrome client share the mainFrameFailed flag: it is cleared
 * when a load begins, set only by a main-frame error, and read when the page finishes to choose
 * between the error layout and the onPageLoaded hook. Subclasses extend the activity through open
 * hooks for headers, URL routing, back handling, WebView setup and file choosing.
 */
package com.thin.app.core.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.databinding.ActivityBaseWebBinding
import kotlin.LazyThreadSafetyMode
import kotlin.math.max

/**
 * 基础 WebView 容器，负责加载 URL、处理返回键以及显示错误状态。
 */
open class BaseWebActivity : BaseActivity<ActivityBaseWebBinding>() {

    /**
     * Read from the launch Intent on first use. A missing extra becomes an empty string, which
     * loadPage treats as an error. NONE mode adds no locking.
     */
    private val pageUrl: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_URL).orEmpty()
    }

    protected val initialPageUrl: String
        get() = pageUrl

    /**
     * When non-blank, this title is shown by getTitleBarConfig and stops onReceivedTitle from
     * replacing it.
     */
    private val fixedTitle: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_TITLE).orEmpty()
    }

    /**
     * True once the current main-frame load has failed; subresource errors never set it. It is
     * reset in onPageStarted and in loadPage so that a retry starts clean.
     */
    private var mainFrameFailed: Boolean = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityBaseWebBinding =
        ActivityBaseWebBinding.inflate(inflater)

    override fun getTitleBarConfig(): TitleBarConfig {
        val defaultTitle = fixedTitle.ifBlank { getString(R.string.web_page_title) }
        return TitleBarConfig(defaultTitle, showBack = true)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val web = binding.webView
        with(web.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = false
            displayZoomControls = false
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            allowFileAccess = false
            allowContentAccess = true
        }
        web.webViewClient = createWebViewClient()
        web.webChromeClient = createWebChromeClient()
        // Runs after the default settings and clients are installed, so an override can change
        // either of them.
        configureWebView(web)
        applyBottomSystemInsets()
        // handleWebBack returns true only when it consumed the press by going back in the WebView
        // history.
        addBackPressedHandler(::handleWebBack)
        loadPage()
    }

    override fun initViewClicks() {
        binding.retryButton.setDebouncedClickListener {
            loadPage()
        }
    }

    /**
     * 子类覆盖以注入额外 HTTP 头。
     */
    protected open fun additionalHeaders(): Map<String, String> = emptyMap()

    /**
     * 处理返回：WebView 可后退时后退并返回 true，子类可覆盖替换默认逻辑。
     */
    protected open fun handleWebBack(): Boolean {
        return if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            true
        } else {
            false
        }
    }

    private fun applyBottomSystemInsets() {
        // The layout's own padding is captured once, outside the listener, so each new insets pass
        // replaces the extra padding instead of adding to it.
        val basePadding = binding.root.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val navInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val imeInset = insets.getInsets(WindowInsetsCompat.Type.ime())
            // The larger bottom inset is used. For example, with a base of 16, a navigation inset
            // of 48 and an ime inset of 300, the bottom padding becomes 316.
            val extraInset = max(navInset.bottom, imeInset.bottom)
            view.updatePadding(bottom = basePadding + extraInset)
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    protected open fun createWebViewClient(): WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            mainFrameFailed = false
            binding.errorLayout.isVisible = false
            binding.webProgress.isVisible = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            binding.webProgress.isVisible = false
            // A main-frame onReceivedError may arrive before this callback, so the flag decides
            // whether the error layout stays visible, and onPageLoaded runs only when no
            // main-frame error occurred.
            binding.errorLayout.isVisible = mainFrameFailed
            if (!mainFrameFailed && view != null) {
                onPageLoaded(view, url)
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Only main-frame failures show the error layout; a failed image or script leaves the
            // page visible.
            if (request?.isForMainFrame == true) {
                mainFrameFailed = true
                binding.errorLayout.isVisible = true
                binding.webProgress.isVisible = false
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return handleUrl(request?.url)
        }

        @Deprecated("Deprecated in Android")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // The legacy overload parses the string so that both overloads share handleUrl. A null
            // url becomes a null Uri, which handleUrl blocks.
            val target = url?.let(Uri::parse)
            return handleUrl(target)
        }
    }

    protected open fun createWebChromeClient(): WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            binding.webProgress.progress = newProgress
            // The bar shows while progress is below 100 and hides at 100; a value of 42 keeps it
            // visible.
            binding.webProgress.isVisible = newProgress in 0..99
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            // Page titles apply only when there is no fixed title. Titles starting with "http" are
            // skipped, so a URL-like title never replaces the current one.
            if (fixedTitle.isBlank() && !title.isNullOrBlank() && !title.startsWith("http")) {
                setTitleText(title)
            }
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning false with any null argument tells the WebView that no chooser was shown,
            // so the subclass hook only ever receives non-null arguments.
            if (webView == null || filePathCallback == null || fileChooserParams == null) {
                return false
            }
            return this@BaseWebActivity.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }

    protected open fun handleUrl(uri: Uri?): Boolean {
        // Returning true stops the WebView from loading, so a null Uri loads nothing.
        if (uri == null) return true
        val scheme = uri.scheme?.lowercase()
        // The scheme is lowercased, so HTTP and https both stay in the WebView, while any other
        // scheme, such as mailto:, is handed to the system.
        return when (scheme) {
            "http", "https" -> false
            else -> {
                // runCatching swallows the failure when no app handles the URI. The link is still
                // reported as handled, so nothing loads in the WebView.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                true
            }
        }
    }

    protected open fun loadPage() {
        val url = pageUrl
        // A blank URL shows the error layout without loading anything, and a retry hits this
        // branch again.
        if (url.isBlank()) {
            binding.errorLayout.isVisible = true
            return
        }
        mainFrameFailed = false
        binding.errorLayout.isVisible = false
        // Headers from additionalHeaders are sent only with this initial request, as passed to
        // loadUrl.
        binding.webView.loadUrl(url, additionalHeaders())
    }

    override fun onDestroy() {
        // The clients are detached before destroy so that late callbacks no longer reach this
        // activity's binding. The page is cleared to about:blank before the WebView is destroyed,
        // and super runs only after this teardown.
        binding.webView.apply {
            stopLoading()
            webChromeClient = null
            webViewClient = WebViewClient()
            loadUrl("about:blank")
            clearHistory()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }

    /**
     * 子类可覆盖以调整 [WebView] 配置。
     */
    protected open fun configureWebView(webView: WebView) {
    }

    /**
     * 主框架页面加载成功后回调，子类可覆盖。
     */
    protected open fun onPageLoaded(webView: WebView, url: String?) {
    }

    /**
     * 子类可覆盖以处理 WebChromeClient 的文件上传。
     */
    protected open fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean = false

    companion object {
        /**
         * These are the extra keys read back by pageUrl and fixedTitle.
         */
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        /**
         * 构建打开 Web 容器的 [Intent]。
         */
        fun intent(context: Context, url: String, title: String? = null): Intent =
            Intent(context, BaseWebActivity::class.java).apply {
                // The Intent always targets BaseWebActivity itself. A null title stores a null
                // extra, which fixedTitle turns into an empty string, so the page's own title is
                // used.
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
            }

        /**
         * 快速打开 Web 页面；若 [url] 为空则直接返回。
         */
        fun open(context: Context, url: String, title: String? = null) {
            // Unlike intent, this function starts nothing for a blank URL.
            if (url.isBlank()) return
            context.startActivity(intent(context, url, title))
        }
    }

}
