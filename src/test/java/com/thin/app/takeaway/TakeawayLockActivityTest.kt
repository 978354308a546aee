/*
 * Walks the lock settings screen as one session: the switch, the challenge sheets, the app picker
 * and the period picker. Each step is checked both on screen and in TakeawayLockStore. Order
 * matters: a guest without VIP is sent to recharge and the flag stays off. After becomeVip, the
 * same switch turns fasting on and, with the service disabled, shows the intro and then the route
 * to the accessibility settings. Later steps reuse the same activity, so each one waits with
 * idleUntil for the sheet or text that the previous tap produced.
 */
package com.thin.app.takeaway

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.widget.SwitchCompat
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.fasting.becomeVip
import com.thin.app.fasting.signInGuest
import com.thin.app.find
import com.thin.app.findViewsWithClass
import com.thin.app.idleUntil
import com.thin.app.recharge.RechargeActivity
import com.thin.app.tap
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The lock settings screen: the VIP condition, the guides, the challenge, apps and period choices. */
@RunWith(ThinTestRunner::class)
class TakeawayLockActivityTest {
    @Test
    fun switchingOnNeedsVipThenGuidesToTheService_andTheChallengeAppsAndPeriodAreChosen() {
        signInGuest()
        val controller = Robolectric.buildActivity(TakeawayLockActivity::class.java).setup()
        val activity = controller.get()
        val decor = activity.window.decorView
        // The first switch on the screen drives fastingEnabled, as the store checks that follow
        // show.
        decor.findViewsWithClass<SwitchCompat>().first().performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(TakeawayLockStore(activity).fastingEnabled)

        becomeVip()
        decor.findViewsWithClass<SwitchCompat>().first().performClick()
        assertTrue(TakeawayLockStore(activity).fastingEnabled)
        // The service is off: the intro comes first, then the way to the accessibility settings.
        assertTrue(idleUntil { decor.findViewById<View>(R.id.takeawayIntroNext) != null })
        decor.findViewById<View>(R.id.takeawayIntroNext).performClick()
        assertTrue(idleUntil { decor.findViewById<View>(R.id.takeawayAccessibilitySettings) != null })
        decor.findViewById<View>(R.id.takeawayAccessibilitySettings).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        (decor.shownText { it.startsWith("10 × ") }.parent as View).performClick()
        // The first sheet has four rows; picking row 1 and confirming opens a second sheet of five
        // rows. Row 1 of that sheet stores challenge 1 with a count of 20.
        assertTrue(idleUntil { decor.findViewById<ViewGroup>(R.id.sheetContent)?.childCount == 4 })
        decor.findViewById<ViewGroup>(R.id.sheetContent).getChildAt(1).performClick()
        decor.findViewById<View>(R.id.sheetPrimary).performClick()
        assertTrue(idleUntil { decor.findViewById<ViewGroup>(R.id.sheetContent)?.childCount == 5 })
        decor.findViewById<ViewGroup>(R.id.sheetContent).getChildAt(1).performClick()
        decor.findViewById<View>(R.id.sheetPrimary).performClick()
        assertEquals(1, TakeawayLockStore(activity).challenge)
        assertEquals(20, TakeawayLockStore(activity).count(1))
        // The row now shows the new count of 20 for 开合跳.
        assertTrue(idleUntil { "20 × 开合跳 ›" in decor.visibleTexts() })

        // An installed launcher app is offered once the app list is disclosed.
        val food = ComponentName("com.example.food", "com.example.food.Main")
        // Installs a package with a launcher activity, so the app list has an entry labelled Food.
        shadowOf(activity.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = food.packageName; applicationInfo = ApplicationInfo().apply { packageName = food.packageName; nonLocalizedLabel = "Food" } })
            addActivityIfNotPresent(food)
            addIntentFilterForActivity(food, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        decor.tap("Choose apps ›")
        // A disclosure with a confirm button comes before the list of apps.
        assertTrue(idleUntil { decor.findViewById<View>(R.id.confirmButton)?.isShown == true })
        decor.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(idleUntil { decor.find("Food") != null })
        decor.tap("Food")
        decor.tap("保存")
        assertTrue(idleUntil { "1 apps ›" in decor.visibleTexts() })
        assertEquals(setOf(food.packageName), TakeawayLockStore(activity).packages)

        // Starts from the default 22:00-07:00. The four pickers are start hour, start minute, end
        // hour and end minute, set here to 23:30 and 06:00.
        decor.tap("22:00-07:00 ›")
        assertTrue(idleUntil { decor.findViewsWithClass<NumberPicker>().size == 4 })
        decor.findViewsWithClass<NumberPicker>().zip(listOf(23, 30, 6, 0)).forEach { (picker, value) -> picker.value = value }
        decor.findViewById<View>(R.id.lockPeriodContent).tap("OK")
        assertTrue(idleUntil { "23:30-06:00 ›" in decor.visibleTexts() })
        // Stored as minutes of the day, 1410 and 360, with the schedule flag on.
        assertEquals(Triple(23 * 60 + 30, 6 * 60, true), TakeawayLockStore(activity).run { Triple(start, end, scheduleEnabled) })
    }

    /**
     * Depth-first search for the first shown TextView whose text matches. A leaf that does not
     * match throws, and runCatching turns that into null so firstNotNullOf tries the next child;
     * if no child matches, firstNotNullOf throws in turn.
     */
    private fun View.shownText(match: (String) -> Boolean): View = when {
        this is android.widget.TextView && isShown && match(text.toString()) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOf { runCatching { getChildAt(it).shownText(match) }.getOrNull() }
        else -> throw NoSuchElementException()
    }
}
