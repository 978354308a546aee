/*
 * Drives the accessibility service end to end under Robolectric. It saves a lock period starting
 * at the current minute, enables the service in secure settings, reports the target as a
 * foreground process and then feeds in window events. The first event must perform the home action
 * and start the lock screen with the schedule reason. After releasing everything for today and
 * letting two seconds pass, the same event starts nothing.
 */
package com.thin.app.takeaway

import android.accessibilityservice.AccessibilityService
import android.app.ActivityManager
import android.content.ComponentName
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import com.thin.app.ThinTestRunner
import com.thin.app.fasting.signInGuest
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Calendar

/** The lock in action: a locked app in front inside the lock period is sent home and the lock message shows. */
@RunWith(ThinTestRunner::class)
class TakeawayAccessibilityServiceTest {
    private val takeaway = "com.example.takeaway"

    /**
     * Builds a window-state-changed event for the package and hands it straight to the service, as
     * an app switch would.
     */
    private fun windowOf(service: TakeawayAccessibilityService, packageName: String) =
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { this.packageName = packageName })

    @Test
    fun lockedAppInsideThePeriodBringsTheLockUntilReleasedForTheDay() {
        val app = RuntimeEnvironment.getApplication()
        signInGuest(vip = true)
        val store = TakeawayLockStore(app)
        store.packages = setOf(takeaway)
        // Current minute of the day; for example, 14:05 gives 845.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        // The period starts now and ends an hour later, wrapped by 1440, so a start of 1410
        // (23:30) ends at 30. Because the start minute is inside the period, the current minute is
        // always locked.
        store.savePeriod(now, (now + 60) % 1440)
        Settings.Secure.putString(
            app.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, TakeawayAccessibilityService::class.java).flattenToString(),
        )
        assertTrue(TakeawayAccessibilityService.enabled(app))
        // Reports the target as the foreground process, alongside the window event that names it.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(takeaway, 4321, arrayOf(takeaway)).apply {
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            },
        ))
        val service = Robolectric.setupService(TakeawayAccessibilityService::class.java)

        windowOf(service, takeaway)
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, shadowOf(service).globalActionsPerformed.last())
        val lock = shadowOf(app).nextStartedActivity
        assertEquals(LockReason.SCHEDULE.name, lock.getStringExtra(TakeawayLockActivity.EXTRA_REASON))
        val screen = Robolectric.buildActivity(TakeawayLockActivity::class.java, lock).setup().get()
        val texts = screen.window.decorView.visibleTexts()
        // The lock screen offers the default challenge of 10 × 深蹲 and a button to start it.
        assertTrue("Challenge: 10 × 深蹲" in texts && "Start challenge" in texts)

        // Released for the day, the app opens freely once the way home is over.
        store.releaseAllToday()
        // Moves the clock two seconds ahead so the exit transition begun by the first lock has
        // ended before the next event arrives.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        windowOf(service, takeaway)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
