package com.thin.app.fasting

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.JsonParser
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.initTestApp
import com.thin.app.startup.StartupRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The singletons as ThinApplication sets them up, privacy consent and notifications granted, and a guest signed in. */
internal fun signInGuest(vip: Boolean = false): UserSession {
    initTestApp()
    val app = RuntimeEnvironment.getApplication()
    PrivacyConsentManager.initialize(app)
    PrivacyConsentManager.grant()
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    runBlocking { StartupRepository().guestLogin() }
    if (vip) becomeVip()
    return SessionManager.get().currentSession()!!
}

/** The billing side reports a paid month for the signed-in user; the app learns of it by refreshing the user. */
internal fun becomeVip() {
    val order = serverCall("app/v1/order/create", "goods_id=vip_month&pay_type=wechat")
    serverCall("pay/notify", "out_trade_no=" + JsonParser.parseString(order).asJsonObject["data"].asJsonObject["out_trade_no"].asString)
    runBlocking { StartupRepository().refreshLoggedInUser() }
}

internal fun serverCall(path: String, form: String): String {
    val connection = URL(System.getProperty("thin.api.baseUrl") + path).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    SessionManager.get().currentSession()?.let { connection.setRequestProperty("token", it.token) }
    connection.outputStream.use { it.write(form.toByteArray()) }
    return connection.inputStream.use { it.readBytes().decodeToString() }
}

/** A plain AppCompat activity holding [fragment], as MainActivity holds its tabs. */
internal fun <T : Fragment> hostFragment(fragment: T): Pair<AppCompatActivity, T> {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity to fragment
}
