package com.thin.app.kindspop

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.lxj.xpopup.core.BasePopupView
import com.thin.app.R
import com.thin.app.core.auth.UserSession
import com.thin.app.idleUntil
import com.thin.app.initTestApp
import com.thin.app.testServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.WeakHashMap

/** A plain screen that popups are opened from, as the app's activities open them. */
class PopupHost : AppCompatActivity() {
    lateinit var anchor: View

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_JinRiQingKa)
        super.onCreate(savedInstanceState)
        anchor = TextView(this).apply { text = "anchor" }
        setContentView(FrameLayout(this).apply { addView(anchor, FrameLayout.LayoutParams(200, 80)) })
    }
}

fun popupHost(): PopupHost = Robolectric.buildActivity(PopupHost::class.java).setup().get()

/** Advances the main looper's clock: runs posted and delayed work and layout. */
fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The popup on top of the activity's window, once its layout is in place. */
fun Activity.topPopup(): BasePopupView {
    settle()
    return (window.decorView as ViewGroup).children.filterIsInstance<BasePopupView>().last()
}

fun <T : BasePopupView> T.opened(): T {
    settle()
    assertTrue(isShow && parent != null)
    return this
}

val BasePopupView.closed: Boolean
    get() = idleUntil { parent == null }

private val lastTaps = WeakHashMap<View, Long>()

/** Taps a view of the popup; a repeat tap on the same view waits out the app's 500 ms click debounce. */
fun BasePopupView.tap(id: Int) {
    val view = findViewById<View>(id)
    lastTaps[view]?.let { val wait = 510 - (System.currentTimeMillis() - it); if (wait > 0) Thread.sleep(wait) }
    view.performClick()
    lastTaps[view] = System.currentTimeMillis()
    settle()
}

fun BasePopupView.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Signs a fresh guest in (the app's singletons set up as ThinApplication does) and returns its token. */
fun guestToken(): String {
    val sessions = initTestApp()
    val token = testServer().createGuest()
    sessions.save(UserSession(userId = testServer().user(token).id, token = token))
    return token
}

/** Buys a month of membership for [token]'s user: an order, then the billing side's paid report. */
fun payMembership(token: String) {
    fun post(path: String, form: String, auth: Boolean) {
        val connection = URL(System.getProperty("thin.api.baseUrl") + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        if (auth) connection.setRequestProperty("token", token)
        connection.outputStream.use { it.write(form.toByteArray()) }
        check(connection.responseCode == 200)
        connection.inputStream.close()
    }
    post("app/v1/order/create", "goods_id=vip_month&pay_type=wechat", auth = true)
    post("pay/notify", "out_trade_no=" + testServer().lastOrderNo(), auth = false)
}
