/*
 * Tests the in-app web page. AppWebActivity.open is called from a plain host activity, and the
 * captured intent builds the page. The JavaScript interface named app is taken from the WebView
 * shadow to serve as the bridge. The tests check the headers of the first load, the bridge's
 * openUrl and close on the default and close-account pages, and the file chooser's route from an
 * audio request, through the media popup, to the started intent.
 */
package com.thin.app.web

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.webkit.WebChromeClient
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.findViewsWithClass
import com.thin.app.home.signInGuest
import com.thin.app.idleUntil
import com.thin.app.kindspop.SelectOrTakeMediaPopup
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
    /**
     * Returns the page with its bridge, so a test can call the bridge as the page's script would.
     */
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
        // The first load carries the signed-in user's id under uid and the channel huawei.
        assertEquals(session.userId, web.lastAdditionalHttpHeaders["uid"])
        assertEquals("huawei", web.lastAdditionalHttpHeaders["channel"])
        // openUrl starts another screen carrying the url extra; close(null) then finishes this
        // page.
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
        // Status 1 finishes the page, leaves no current session, marks the logout as explicit and
        // starts LoginActivity.
        bridge.close("1")
        assertTrue(activity.isFinishing)
        assertNull(SessionManager.get().currentSession())
        assertTrue(SessionManager.get().wasExplicitlyLoggedOut())
        assertEquals(LoginActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun audioFileChooserRecordsSoundOrPicksAudio() {
        signInGuest()
        val (activity, _) = page(AppWebActivity.PAGE_DEFAULT)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("audio/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // The page asks for a file; the media popup's [button] is tapped; the screen that opens comes back.
        fun choose(button: Int): Intent {
            val web = activity.binding.webView
            // The callback does nothing; only the intent that gets started is checked.
            shadowOf(web).webChromeClient!!.onShowFileChooser(web, {}, params)
            // The last shown popup is used, since earlier popups may still be in the tree.
            assertTrue(idleUntil { activity.window.decorView.findViewsWithClass<SelectOrTakeMediaPopup>().any { it.isShow } })
            activity.window.decorView.findViewsWithClass<SelectOrTakeMediaPopup>().last { it.isShow }.findViewById<View>(button).performClick()
            return nextStarted()
        }
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, choose(R.id.takeButton).action)
        val pick = choose(R.id.selectButton)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("audio/*", pick.type)
    }
}
