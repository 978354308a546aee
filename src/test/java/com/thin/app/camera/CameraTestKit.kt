package com.thin.app.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.ExifInterface
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.thin.app.core.auth.SessionManager
import com.thin.app.idleUntil
import com.thin.app.initTestApp
import com.thin.app.login.LoginRepository
import com.thin.app.testServer
import com.thin.app.startup.StartupRepository
import com.thin.app.visibleTexts
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import java.io.File
import java.time.LocalDate
import kotlin.random.Random

/** A fresh user with a phone number (the camera's phone-bind gate lets it through), signed in by SMS. */
fun signInByPhone() = runBlocking {
    initTestApp()
    val mobile = "139" + (10_000_000 + Random.nextInt(89_999_999))
    LoginRepository().sendSmsCode(mobile, "")
    LoginRepository().mobileLogin(mobile, testServer().lastSmsCode(mobile))
    Unit
}

private fun call(request: Request.Builder): JsonObject =
    OkHttpClient().newCall(request.header("token", SessionManager.get().currentSession()!!.token).build())
        .execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }

/** Form POST to the stand-in as the signed-in user; returns the whole envelope. */
fun serverPost(path: String, vararg form: Pair<String, String>): JsonObject =
    call(Request.Builder().url(System.getProperty("thin.api.baseUrl") + path)
        .post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()))

/** The day's diet records the stand-in holds for the signed-in user. */
fun dietToday(date: String = LocalDate.now().toString()): List<JsonObject> =
    call(Request.Builder().url(System.getProperty("thin.api.baseUrl") + "app/v1/diet/today?date=$date"))["data"]
        .asJsonObject["records"].asJsonArray.map { it.asJsonObject }

/** The billing side reports a paid month for the test user; the session is refreshed from user/info. */
fun becomeMember() {
    val order = serverPost("app/v1/order/create", "goods_id" to "vip_month", "pay_type" to "wechat")
    serverPost("pay/notify", "out_trade_no" to order["data"].asJsonObject["out_trade_no"].asString)
    runBlocking { StartupRepository().refreshLoggedInUser() }
}

/** A test-made photo: an orange plate with a green centre on a plain light background. */
fun platePhoto(dir: File, background: Int = Color.rgb(235, 235, 230)): File {
    val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(background)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.rgb(230, 120, 30)
    canvas.drawCircle(200f, 200f, 110f, paint)
    paint.color = Color.rgb(60, 160, 60)
    canvas.drawCircle(200f, 200f, 50f, paint)
    return File(dir, "plate_${System.nanoTime()}.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

/** A phone-style JPEG: stored as 400×200 with a wide orange dish, and an orientation tag that turns it upright (200×400). */
fun turnedPhoto(dir: File): File {
    val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.rgb(235, 235, 230))
    canvas.drawOval(60f, 60f, 340f, 140f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(230, 120, 30) })
    val file = File(dir, "turned_${System.nanoTime()}.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
    return file
}

fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

fun View.waitFor(text: String, timeoutMs: Long = 20000) =
    assertTrue("\"$text\" not shown in ${visibleTexts()}", idleUntil(timeoutMs) { visibleTexts().any { it.contains(text) } })

