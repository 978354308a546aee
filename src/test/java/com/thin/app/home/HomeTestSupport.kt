package com.thin.app.home

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.initTestApp
import com.thin.app.startup.StartupRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/** The singletons as ThinApplication sets them up and a fresh guest signed in against the server stand-in. */
internal fun signInGuest(vip: Boolean = false): UserSession {
    initTestApp()
    runBlocking { StartupRepository().guestLogin() }
    if (vip) {
        // The billing side reports a paid month; the app learns of it by refreshing the user.
        val order = server("app/v1/order/create", "goods_id" to "vip_month", "pay_type" to "wechat")
        server("pay/notify", "out_trade_no" to order["out_trade_no"].asString)
        runBlocking { StartupRepository().refreshLoggedInUser() }
    }
    return SessionManager.get().currentSession()!!
}

/** A form POST (or a GET when [get]) to the server stand-in as the signed-in user (or [token]); returns the envelope's data. */
internal fun server(path: String, vararg form: Pair<String, Any>, get: Boolean = false, token: String? = null, json: String? = null): JsonObject {
    val query = form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
    val url = System.getProperty("thin.api.baseUrl") + path + if (get && query.isNotEmpty()) "?$query" else ""
    val connection = URL(url).openConnection() as HttpURLConnection
    (token ?: SessionManager.get().currentSession()?.token)?.let { connection.setRequestProperty("token", it) }
    if (!get) {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write((json ?: query).toByteArray()) }
    }
    val body = JsonParser.parseString(connection.inputStream.use { it.readBytes().decodeToString() }).asJsonObject
    check(body["code"].asInt == 1) { "$path: $body" }
    return body["data"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
}

/** Saves one meal as the food camera does (diet/save). */
internal fun saveMeal(name: String, kcal: Int, time: LocalTime = LocalTime.of(12, 30), date: LocalDate = LocalDate.now(), token: String? = null) {
    server(
        "app/v1/diet/save", "name" to name, "calories" to kcal, "meal_type" to "lunch", "carbohydrates" to 20, "protein" to 10, "fat" to 5,
        "date" to date.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond(), token = token,
    )
}

/** A plain AppCompat activity holding [fragment], as MainActivity holds its tabs. */
internal fun <T : Fragment> hostFragment(fragment: T): Pair<AppCompatActivity, T> {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity to fragment
}

/** Runs the main looper, advancing its clock, until [cond] holds (delayed posts and animations included). */
internal fun waitFor(timeoutMs: Long = 8000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        if (cond()) return true
        Thread.sleep(10)
    }
    return cond()
}

/** A view of the popup just opened over this activity (popups are added to the window's decor view once laid out). */
internal fun <T : android.view.View> android.app.Activity.popupView(id: Int): T {
    var found: T? = null
    check(waitFor { found = window.decorView.findViewById(id); found != null }) { "popup view ${resources.getResourceEntryName(id)} not shown" }
    return found!!
}

/** Texts of the visible views under this one, attached to a window or not (a widget's views are not). */
internal fun android.view.View.texts(): List<String> {
    if (visibility != android.view.View.VISIBLE) return emptyList()
    val own = if (this is android.widget.TextView && text.isNotBlank()) listOf(text.toString()) else emptyList()
    return own + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()
}
