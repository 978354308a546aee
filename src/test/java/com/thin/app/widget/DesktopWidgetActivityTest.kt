/*
 * Checks the screen that previews each home-screen widget. With pinning supported by the shadow
 * AppWidgetManager, a tap on each of the eight previews must pin exactly its own provider. With
 * pinning turned off, a tap instead shows a toast and a guide dialog that its confirm button
 * closes.
 */
package com.thin.app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.view.View
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.home.signInGuest
import com.thin.app.home.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The widget screen pins the previewed widget, or explains how to add one where the launcher cannot. */
@RunWith(ThinTestRunner::class)
class DesktopWidgetActivityTest {
    @Test
    fun eachPreviewPinsItsOwnWidgetAndWithoutPinningTheGuideOpens() {
        signInGuest()
        val app = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(app)
        // Pinning is switched on first, so each preview click should place a widget.
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        val activity = Robolectric.buildActivity(DesktopWidgetActivity::class.java, DesktopWidgetActivity.intent(app)).setup().get()
        val b = activity.binding
        val previews = mapOf(
            b.smallSelfLightWidget to MyIntakeSmallWidgetProvider::class.java, b.smallSelfDarkWidget to MyIntakeSmallDarkWidgetProvider::class.java,
            b.smallFriendLightWidget to FriendIntakeSmallWidgetProvider::class.java, b.smallFriendDarkWidget to FriendIntakeSmallDarkWidgetProvider::class.java,
            b.mediumLightWidget to SharedIntakeMediumWidgetProvider::class.java, b.mediumDarkWidget to SharedIntakeMediumDarkWidgetProvider::class.java,
            b.largeLightWidget to SharedIntakeLargeWidgetProvider::class.java, b.largeDarkWidget to SharedIntakeLargeDarkWidgetProvider::class.java,
        )
        previews.forEach { (preview, provider) ->
            assertEquals(1, preview.childCount)
            preview.performClick()
            // Past the click debounce, which counts wall-clock time.
            waitFor(700) { false }
            // The count is checked right after each click, so one id means this click pinned its
            // own provider and no earlier click pinned it too; the provider's name labels any
            // failure.
            assertEquals(provider.simpleName, 1, manager.getAppWidgetIds(ComponentName(app, provider)).size)
        }

        shadowOf(manager).setRequestPinAppWidgetSupported(false)
        // The last wait in the loop already passed the debounce, so this click is handled.
        b.mediumLightWidget.performClick()
        assertEquals("Your launcher does not support adding widgets from the app", ShadowToast.getTextOfLatestToast())
        val guide = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertNotNull(guide.findViewById<View>(R.id.confirmButton))
        guide.findViewById<View>(R.id.confirmButton).performClick()
        // The dialog may close asynchronously, so this waits up to 300 before the final check.
        waitFor(300) { !guide.isShowing }
        assertEquals(false, guide.isShowing)
    }
}
