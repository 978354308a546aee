package com.thin.app.sport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.google.gson.JsonParser
import com.thin.app.core.auth.SessionManager
import com.thin.app.idleUntil
import com.thin.app.initTestApp
import com.thin.app.startup.StartupRepository
import com.thin.app.visibleTexts
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** A fresh guest user on the server stand-in, signed in as ThinApplication would; returns its token. */
fun signInGuest(): String = runBlocking {
    initTestApp()
    StartupRepository().guestLogin()
    SessionManager.get().currentSession()!!.token
}

/** Server call as the signed-in user (form body), returning the envelope's data. */
fun serverPost(path: String, vararg form: Pair<String, String>): com.google.gson.JsonObject {
    val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
    val request = Request.Builder().url(System.getProperty("thin.api.baseUrl") + path)
        .header("token", SessionManager.get().currentSession()!!.token).post(body).build()
    return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
}

/** The billing side reports a paid month for the test user; the session is then refreshed from user/info. */
fun becomeMember() {
    val order = serverPost("app/v1/order/create", "goods_id" to "vip_month", "pay_type" to "wechat")
    serverPost("pay/notify", "out_trade_no" to order["data"].asJsonObject["out_trade_no"].asString)
    runBlocking { StartupRepository().refreshLoggedInUser() }
}

fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

fun Activity.root(): View = window.decorView

fun dialogRoot(): View = (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView

fun View.waitFor(text: String, timeoutMs: Long = 8000) =
    assertTrue("\"$text\" not shown in ${visibleTexts()}", idleUntil(timeoutMs) { visibleTexts().any { it.contains(text) } })

