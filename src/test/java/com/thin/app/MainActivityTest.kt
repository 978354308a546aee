/*
 * Drives MainActivity under Robolectric against the shared test server. One test follows the app
 * start into MainActivity and checks which tab fragment is visible after the first load, after a
 * tab switch and after recreation. The other delivers a push-page intent and then uses the centre
 * camera menu. Tabs are told apart by fragment tag and visibility, and the activities the app
 * starts are read back with nextStarted rather than run.
 */
package com.thin.app

import android.content.Intent
import android.view.View
import com.thin.app.camera.ManualFoodActivity
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.guide.GuidePreference
import com.thin.app.guide.tap
import com.thin.app.guide.waitFor
import com.thin.app.home.signInGuest
import com.thin.app.startup.launchApp
import com.thin.app.startup.nextStarted
import com.thin.app.water.WaterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(ThinTestRunner::class)
class MainActivityTest {
    /**
     * Only visibility counts, so a tab fragment that is still attached but hidden reads as not
     * shown.
     */
    private fun MainActivity.tabShown(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.isVisible == true

    @Test
    fun withTheGuideDoneTheStartOpensMainOnTheDietHomeTab_andTheTabSurvivesRecreation() {
        signInGuest()
        PrivacyConsentManager.grant()
        GuidePreference.markFirstGuideCompleted(RuntimeEnvironment.getApplication())
        // With the launch pay page switched off in the server config, the start goes straight to
        // MainActivity. The finally block sets it back to null because the same server serves
        // every test in the JVM.
        testServer().config("show_launch_pay", "0")
        try {
            launchApp()
            val intent = nextStarted()
            assertEquals(MainActivity::class.java.name, intent.component?.className)
            // The intent captured from the start is fed to a fresh controller, so MainActivity
            // gets exactly the extras the launch sent.
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            assertTrue(waitFor { controller.get().tabShown("diet_home_tab") })
            tap(controller.get().binding.statisticsTab)
            assertTrue(waitFor { controller.get().tabShown("home_tab") })
            // After recreation the tab chosen before it (home_tab) must still be the one shown,
            // with diet_home_tab not visible.
            controller.recreate()
            assertTrue(waitFor { controller.get().tabShown("home_tab") && !controller.get().tabShown("diet_home_tab") })
        } finally {
            testServer().config("show_launch_pay", null)
        }
    }

    @Test
    fun pushForWaterOpensWater_andTheCameraMenusManualOpensManualFood() {
        signInGuest()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val main = controller.get()
        // The padded page value checks that surrounding spaces are ignored when the push page is
        // resolved to WaterActivity.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_PUSH_PAGE, " Water "))
        assertEquals(WaterActivity::class.java.name, nextStarted().component?.className)

        tap(main.binding.centerCamera)
        // The manual item is looked up by id on the whole activity and waited for, since it only
        // appears once the camera menu is open.
        assertTrue(waitFor { main.findViewById<View>(R.id.manualRecordItem)?.isShown == true })
        tap(main.findViewById(R.id.manualRecordItem))
        assertEquals(ManualFoodActivity::class.java.name, nextStarted().component?.className)
    }
}
