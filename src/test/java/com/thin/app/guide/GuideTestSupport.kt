package com.thin.app.guide

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.thin.app.R
import com.thin.app.core.auth.UserSession
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.find
import com.thin.app.initTestApp
import com.thin.app.resetStatic
import com.thin.app.startup.StartupRepository
import com.thin.app.testServer
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Remote config keys the guide reads; each test sets all of them so none leaks from another test. */
private val GUIDE_CONFIG = listOf("show_onboarding_pay", "yindaoordermodel_android", "show_launch_pay")

/**
 * Singletons as ThinApplication sets them, the server's remote config loaded as at startup, and a guest session.
 * The EventBus starts empty: screens that earlier test classes left alive (a HomeFragment) would otherwise hear the
 * guide's PlanChangedEvent and reload through their own session, caching that account's targets under this user.
 */
fun guestWithConfig(vararg config: Pair<String, Any?>): UserSession = runBlocking {
    initTestApp()
    resetStatic(EventBus::class.java, "defaultInstance")
    GUIDE_CONFIG.forEach { testServer().config(it, null) }
    config.forEach { (key, value) -> testServer().config(key, value) }
    val startup = StartupRepository()
    AppRemoteConfig.update((startup.loadConfig() as NetworkResult.Success).data)
    (startup.guestLogin() as NetworkResult.Success).data
}

/** Runs the main looper on the fake clock (animations, delays) while network replies arrive, until [cond] holds. */
fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (cond()) return true
        Thread.sleep(5)
    }
    return cond()
}

private val lastTaps = HashMap<View, Long>()

/** Clicks like a user: the app's debounced listeners ignore a second tap on one view within 500 ms. */
fun tap(view: View) {
    val wait = 510 - (System.currentTimeMillis() - (lastTaps[view] ?: 0L))
    if (wait > 0) Thread.sleep(wait)
    lastTaps[view] = System.currentTimeMillis()
    check(view.performClick()) { "not clickable: $view" }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}

/** Taps the shown row or card whose label reads [text]. */
fun View.tapText(text: String) {
    var target: View = find(text) ?: error("no \"$text\" shown")
    while (!target.hasOnClickListeners()) target = target.parent as View
    tap(target)
}

fun Activity.shown(id: Int): Boolean = findViewById<View>(id).isShown

fun str(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

/** Every activity started since the last call, oldest first. */
fun startedActivities(): List<Intent> {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    return generateSequence { app.nextStartedActivity }.toList().reversed()
}

/** From the sex question to the exclusive plan page with the defaults except the given answers. */
fun GuideActivity.answerQuestions(weightKg: Float = 54f) {
    val next = findViewById<View>(R.id.continueButton)
    tap(findViewById(R.id.girlOption))
    tap(next) // sex -> year
    tap(next) // year -> height
    tap(next) // height -> weight
    binding.weightRuler.setSelectedWeight(weightKg)
    tap(next) // weight -> goal
    tap(next) // goal -> activity
    tap(next) // activity -> target weight
    binding.targetWeightRuler.setSelectedWeight(weightKg - 4f)
    tap(next) // target weight -> duration
    tap(next) // duration -> diet preference
    tap(next) // diet preference -> allergens
    // A second guide on this device starts from the answers kept by GuidePreference.
    if (!binding.allergenGuideContainer.hasAllergenSelection) window.decorView.tapText(str(R.string.guide_allergen_none))
    tap(next) // allergens -> meals per day
    tap(next) // meals per day -> scenarios
    if (binding.mealScenarioGuideContainer.getMealScenarios().isEmpty()) window.decorView.tapText(str(R.string.guide_meal_scenario_home))
    tap(next) // scenarios -> plan analysis (or recipe generating in restart mode)
}

/** The billing side reports a paid month for the session's user (test code alone does this); the app's user refresh then grants VIP. */
fun payMonthOfVip(session: UserSession) = runBlocking {
    fun post(path: String, form: String, token: String? = null) {
        val c = java.net.URL(testServer().baseUrl().trimEnd('/') + "/" + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token?.let { c.setRequestProperty("token", it) }
        c.outputStream.use { it.write(form.toByteArray()) }
        check(c.responseCode == 200) { "$path: ${c.responseCode}" }
        c.inputStream.close()
    }
    post("app/v1/order/create", "goods_id=vip_month&pay_type=wechat", session.token)
    post("pay/notify", "out_trade_no=" + testServer().lastOrderNo())
    check(StartupRepository().refreshLoggedInUser() is NetworkResult.Success)
}

/** The plain guide from its first screen through the recognition demo and every question to the exclusive plan page. */
fun startGuideToExclusivePlan(weightKg: Float = 54f): GuideActivity {
    val guide = org.robolectric.Robolectric.buildActivity(GuideActivity::class.java, GuideActivity.intent(RuntimeEnvironment.getApplication())).setup().get()
    tap(guide.binding.continueButton) // food carousel -> video
    tap(guide.binding.shutterButton)
    check(waitFor { guide.shown(R.id.resultGuideContainer) }) { "recognition did not reach the result card" }
    tap(guide.binding.continueButton)
    check(waitFor { guide.shown(R.id.sexGuideContainer) }) { "result card did not lead to the questions" }
    guide.answerQuestions(weightKg)
    check(waitFor { guide.shown(R.id.exclusivePlanContainer) }) { "plan analysis did not reach the exclusive plan" }
    return guide
}
