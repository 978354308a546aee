package com.thin.app.takeaway

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.fasting.becomeVip
import com.thin.app.fasting.signInGuest
import com.thin.app.idleUntil
import com.thin.app.recharge.RechargeActivity
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The lock settings screen: the VIP condition, the guides, the challenge choice. */
@RunWith(ThinTestRunner::class)
class TakeawayLockActivityTest {
    private fun View.switches(): List<SwitchCompat> = when (this) {
        is SwitchCompat -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).switches() }
        else -> emptyList()
    }

    @Test
    fun switchingOnNeedsVipThenGuidesToTheServiceAndTheChallengeIsChosen() {
        signInGuest()
        val controller = Robolectric.buildActivity(TakeawayLockActivity::class.java).setup()
        val activity = controller.get()
        val decor = activity.window.decorView
        decor.switches().first().performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(TakeawayLockStore(activity).fastingEnabled)

        becomeVip()
        decor.switches().first().performClick()
        assertTrue(TakeawayLockStore(activity).fastingEnabled)
        // The service is off: the intro comes first, then the way to the accessibility settings.
        assertTrue(idleUntil { decor.findViewById<View>(R.id.takeawayIntroNext) != null })
        decor.findViewById<View>(R.id.takeawayIntroNext).performClick()
        assertTrue(idleUntil { decor.findViewById<View>(R.id.takeawayAccessibilitySettings) != null })
        decor.findViewById<View>(R.id.takeawayAccessibilitySettings).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        (decor.shownText { it.startsWith("10 × ") }.parent as View).performClick()
        assertTrue(idleUntil { decor.findViewById<ViewGroup>(R.id.sheetContent)?.childCount == 4 })
        decor.findViewById<ViewGroup>(R.id.sheetContent).getChildAt(1).performClick()
        decor.findViewById<View>(R.id.sheetPrimary).performClick()
        assertTrue(idleUntil { decor.findViewById<ViewGroup>(R.id.sheetContent)?.childCount == 5 })
        decor.findViewById<ViewGroup>(R.id.sheetContent).getChildAt(1).performClick()
        decor.findViewById<View>(R.id.sheetPrimary).performClick()
        assertEquals(1, TakeawayLockStore(activity).challenge)
        assertEquals(20, TakeawayLockStore(activity).count(1))
        assertTrue(idleUntil { "20 × 开合跳 ›" in decor.visibleTexts() })
    }

    private fun View.shownText(match: (String) -> Boolean): View = when {
        this is android.widget.TextView && isShown && match(text.toString()) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOf { runCatching { getChildAt(it).shownText(match) }.getOrNull() }
        else -> throw NoSuchElementException()
    }
}
