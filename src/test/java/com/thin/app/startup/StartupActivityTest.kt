/*
 * Drives the app from its launcher intent through privacy consent and startup routing, reading
 * where it goes from the next activity the application records as started. The first test covers
 * declining and then agreeing to consent. The second steps through the guide, the launch-pay page,
 * the main page and login as stored state and server config change, including a failed session
 * refresh with retry. Config set on the test server is reset after each test.
 */
package com.thin.app.startup

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.guide.GuideActivity
import com.thin.app.guide.GuidePreference
import com.thin.app.guide.GuideVipActivity
import com.thin.app.guide.tap
import com.thin.app.guide.waitFor
import com.thin.app.initTestApp
import com.thin.app.login.LoginActivity
import com.thin.app.testServer
import com.thin.app.web.AppWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The app started as a launcher starts it, from the manifest's MAIN/LAUNCHER intent. */
fun launchApp(): StartupActivity {
    val app = RuntimeEnvironment.getApplication()
    return Robolectric.buildActivity(StartupActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
}

/** The next activity the app starts by itself, waited for. */
fun nextStarted(): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Polls until an intent is queued, then consumes it, so each call returns the next start in
    // order.
    assertTrue(waitFor { app.peekNextStartedActivity() != null })
    return app.nextStartedActivity
}

@RunWith(ThinTestRunner::class)
class StartupActivityTest {
    /**
     * Clearing show_launch_pay after each test returns the server to its default, which route() in
     * the second test depends on.
     */
    @After
    fun resetConfig() = testServer().config("show_launch_pay", null)

    /**
     * The consent views live in the DialogFragment's dialog, not the activity, so they are looked
     * up there by tag.
     */
    private fun StartupActivity.consent(id: Int): View =
        (supportFragmentManager.findFragmentByTag("privacy_policy_dialog") as DialogFragment).requireDialog().findViewById(id)

    @Test
    fun freshStartShowsConsent_declineClosesTheApp_agreeSignsInAGuestAndOpensTheGuide() {
        val sessions = initTestApp()
        val declined = launchApp()
        assertTrue(waitFor { declined.supportFragmentManager.findFragmentByTag("privacy_policy_dialog") != null })
        tap(declined.consent(R.id.disagreeButton))
        // Declining finishes the startup activity at once and leaves consent ungranted.
        assertTrue(declined.isFinishing)
        assertFalse(PrivacyConsentManager.isGranted())

        val activity = launchApp()
        waitFor { activity.supportFragmentManager.findFragmentByTag("privacy_policy_dialog") != null }
        // The first clickable span in the consent text opens the terms in the web activity.
        val terms = activity.consent(R.id.privacyContent) as TextView
        (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).first().onClick(terms) }
        assertEquals(AppWebActivity::class.java.name, nextStarted().component?.className)
        tap(activity.consent(R.id.agreeButton))
        assertEquals(GuideActivity::class.java.name, nextStarted().component?.className)
        assertTrue(PrivacyConsentManager.isGranted())
        assertEquals(LoginType.GUEST, sessions.currentSession()?.loginType)
        assertNotNull(testServer().user(sessions.currentSession()!!.token))
    }

    @Test
    fun routesToGuideVipPageMainOrLogin_andRetriesAfterAServerError() {
        val app = RuntimeEnvironment.getApplication()
        val sessions = initTestApp()
        PrivacyConsentManager.grant()
        // Launches anew each time and reports the class of the activity that startup routes to.
        fun route(): String? { launchApp(); return nextStarted().component?.className }

        assertEquals(GuideActivity::class.java.name, route()) // guide not done
        GuidePreference.markFirstGuideCompleted(app)
        assertEquals(GuideVipActivity::class.java.name, route()) // launch pay shown unless config says no
        // With launch pay turned off by config, a finished guide leads straight to the main page.
        testServer().config("show_launch_pay", "0")
        assertEquals(MainActivity::class.java.name, route())

        // The server no longer knows the token: the refresh fails, the error shows, retry signs in a guest.
        val token = sessions.currentSession()!!.token
        (URL(System.getProperty("thin.api.baseUrl") + "app/v1/user/logout").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("token", token) }.inputStream.close()
        // The logout request above makes the server forget the token, and reading its stream is
        // what sends it, so this launch's session refresh fails.
        val failed = launchApp()
        assertTrue(waitFor { failed.binding.retryButton.isShown })
        assertTrue(failed.binding.statusText.text.isNotBlank())
        tap(failed.binding.retryButton)
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
        // Retry signs in a new guest, so the session token changes.
        assertTrue(sessions.currentSession()!!.token != token)

        // With no session at all, startup routes to login instead of creating a guest.
        sessions.clear() // an explicit logout
        assertEquals(LoginActivity::class.java.name, route())
        assertFalse(SessionManager.get().isLoggedIn())
    }
}
