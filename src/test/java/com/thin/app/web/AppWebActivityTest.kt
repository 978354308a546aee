package com.thin.app.web

import android.app.Activity
import android.content.Intent
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.home.signInGuest
import com.thin.app.login.LoginActivity
import com.thin.app.startup.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ThinTestRunner::class)
class AppWebActivityTest {
    private fun page(type: String): Pair<AppWebActivity, AppWebActivity.AppJsBridge> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppWebActivity.open(host, "https://app.example/page", "Page", type)
        val intent: Intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(AppWebActivity::class.java, intent).setup().get()
        return activity to shadowOf(activity.binding.webView).getJavascriptInterface("app") as AppWebActivity.AppJsBridge
    }

    @Test
    fun pageCarriesTheAppHeaders_andTheBridgeClosesRefreshesAndOpensUrls() {
        val session = signInGuest()
        val (activity, bridge) = page(AppWebActivity.PAGE_DEFAULT)
        val web = shadowOf(activity.binding.webView)
        assertEquals("https://app.example/page", web.lastLoadedUrl)
        assertEquals(session.userId, web.lastAdditionalHttpHeaders["uid"])
        assertEquals("huawei", web.lastAdditionalHttpHeaders["channel"])
        bridge.openUrl("https://app.example/other", "Other")
        assertEquals("https://app.example/other", nextStarted().getStringExtra("url"))
        bridge.close(null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeAccountPage_closeWithStatusOneSignsOutAndOpensLogin_otherwiseStays() {
        signInGuest()
        val (activity, bridge) = page(AppWebActivity.PAGE_CLOSE_ACCOUNT)
        bridge.close("0")
        assertFalse(activity.isFinishing)
        bridge.openUrl("https://elsewhere.example/", "x") // the page's links open the cancellation notice
        assertEquals("https://help.example/accountcancel", nextStarted().getStringExtra("url"))
        bridge.close("1")
        assertTrue(activity.isFinishing)
        assertNull(SessionManager.get().currentSession())
        assertTrue(SessionManager.get().wasExplicitlyLoggedOut())
        assertEquals(LoginActivity::class.java.name, nextStarted().component?.className)
    }
}
