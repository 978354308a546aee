/*
 * Centred popup that loads the captcha page in a WebView. The page reports its result through the
 * JavaScript bridge "app" (window.app.onResult(result)); a non-blank result closes the popup and
 * is handed to onResult on the main thread. Only the first result counts.
 */
package com.thin.app.kindspop

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R

class LoginCaptchaPopup(
    context: Context,
    private val url: String,
    private val onResult: (String) -> Unit
) : CenterPopupView(context) {

    private var delivered = false

    override fun getImplLayoutId(): Int = R.layout.popup_login_captcha

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate() {
        super.onCreate()
        val webView = findViewById<WebView>(R.id.captchaWebView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(CaptchaBridge(), JS_NAME)
        webView.loadUrl(url)
    }

    override fun onDismiss() {
        findViewById<WebView>(R.id.captchaWebView)?.stopLoading()
        super.onDismiss()
    }

    private inner class CaptchaBridge {
        /** Called by the page from its own thread, so the result is posted to the main thread. */
        @JavascriptInterface
        fun onResult(result: String?) {
            post {
                val value = result?.trim().orEmpty()
                if (delivered || value.isEmpty()) return@post
                delivered = true
                dismissWith { this@LoginCaptchaPopup.onResult(value) }
            }
        }
    }

    private companion object {
        const val JS_NAME = "app"
    }
}
