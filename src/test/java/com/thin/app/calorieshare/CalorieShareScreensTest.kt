/*
 * Runs the calorie-share detail and settings screens with two guests bound on the test server. The
 * friend signs in first, records a meal and fetches an invite code; a second guest then signs in
 * and binds with that code. Results are checked on screen and by querying the server through
 * server().
 */
package com.thin.app.calorieshare

import android.view.View
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.home.CalorieShareDetailActivity
import com.thin.app.home.CalorieShareSettingsActivity
import com.thin.app.home.saveMeal
import com.thin.app.home.server
import com.thin.app.home.signInGuest
import com.thin.app.home.waitFor
import com.thin.app.home.popupView
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The friend's shared day and the sharing settings, with two guests bound on the server stand-in. */
@RunWith(ThinTestRunner::class)
class CalorieShareScreensTest {
    /** A friend who ate Noodles today, bound to the signed-in user; returns the friend's token. */
    private fun bindFriend(): String {
        val friend = signInGuest()
        saveMeal("Noodles", 600)
        val code = server("app/v1/calorieShare/overview", get = true)["invite_code"].asString
        // The meal and invite code must come from the friend's session. This second signInGuest
        // leaves the viewer signed in for the screens and for the bind call.
        signInGuest()
        server("app/v1/calorieShare/bind", "invite_code" to code)
        return friend.token
    }

    @Test
    fun friendsDayIsShownAndAnEmojiReachesTheHistory() {
        bindFriend()
        val activity = Robolectric.buildActivity(CalorieShareDetailActivity::class.java, CalorieShareDetailActivity.intent(RuntimeEnvironment.getApplication())).setup().get()
        val binding = activity.binding
        // Both the friend's meal name somewhere in the window and the friend's calorie total of
        // 600 must appear before the test goes on.
        assertTrue(waitFor { "Noodles" in activity.window.decorView.visibleTexts() && binding.friendCaloriesText.text.toString() == "600" })

        binding.emojiButton.performClick()
        binding.emojiKiss.performClick()
        // The toast shows the send request has answered, so the history read below already holds
        // the emoji.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Emoji sent" })
        val history = server("app/v1/calorieShare/history", get = true)["items"].asJsonArray
        // The first history entry must carry the kiss code.
        assertEquals("kiss", history[0].asJsonObject["emoji_code"].asString)
    }

    @Test
    fun settingsSwitchIsStoredAndUnbindingReturnsHome() {
        bindFriend()
        val activity = Robolectric.buildActivity(CalorieShareSettingsActivity::class.java, CalorieShareSettingsActivity.intent(RuntimeEnvironment.getApplication())).setup().get()
        val binding = activity.binding
        assertTrue(waitFor { binding.calorieSwitch.isChecked })
        binding.waterSwitch.performClick()
        // The water switch change must reach the server's stored settings, which read back as 1.
        assertTrue(waitFor { server("app/v1/calorieShare/settings", get = true)["share_water"].asInt == 1 })

        binding.unbindRow.performClick()
        // Unbinding goes through a confirmation popup, and its leftButton is the one that carries
        // it out.
        activity.popupView<View>(R.id.leftButton).performClick()
        assertTrue(waitFor { server("app/v1/calorieShare/overview", get = true)["status"].asString == "unbound" })
        // Once unbound, the settings screen leaves for MainActivity.
        assertTrue(waitFor { shadowOf(activity).nextStartedActivity?.component?.className == "com.thin.app.MainActivity" })
    }
}
