/*
 * Drives the diet home tab end to end inside a plain host activity. The seeded target, meal and
 * walk must show up as the remaining calorie figure and in the meal list. The share banner must
 * bind a friend through its invite popup, and the water card must start WaterActivity. Two guests
 * sign in one after the other, and every server call after the second sign-in runs as the second
 * guest, because server() sends the current session's token.
 */
package com.thin.app.home

import android.widget.EditText
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.databinding.FragmentLegacyHomeBinding
import com.thin.app.visibleTexts
import com.thin.app.water.WaterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.ZoneId

/** The diet home tab against the server stand-in. */
@RunWith(ThinTestRunner::class)
class LegacyHomeFragmentTest {
    @Test
    fun dayShowsTheMealsAndTheBudgetRaisedByTheBurnAndBindsAFriendFromTheInvite() {
        val friend = signInGuest()
        val friendCode = server("app/v1/calorieShare/overview", get = true)["invite_code"].asString
        signInGuest()
        server("app/v1/diet/setTarget", "calorie_target" to 1800)
        saveMeal("Pasta", 500, time = LocalTime.of(0, 5))
        val startedAt = LocalTime.of(0, 1).atDate(java.time.LocalDate.now()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // started_at is given in epoch milliseconds, while saveMeal sends its date in epoch
        // seconds.
        server("app/v1/sport/records/add", json = """{"type":"daily","title":"Walk","duration_seconds":1800,"started_at":$startedAt,"manual_kcal":300,"client_request_id":"w1","time_zone":"${ZoneId.systemDefault().id}"}""")

        val (activity, fragment) = hostFragment(LegacyHomeFragment())
        val binding = FragmentLegacyHomeBinding.bind(fragment.requireView())
        // 1800 budget + 300 burned - 500 eaten.
        assertTrue(waitFor { binding.calorieValueText.text.toString() == "1600" })
        assertTrue(waitFor { "Pasta" in binding.root.visibleTexts() })

        binding.calorieShareBanner.performClick()
        activity.popupView<EditText>(R.id.friendCodeInput).setText(friendCode)
        activity.popupView<android.view.View>(R.id.bindButton).performClick()
        assertTrue(waitFor { binding.calorieShareFriendCard.isShown })
        // Asked as the second guest, the server names the first guest as the bound friend.
        assertEquals(friend.userId, server("app/v1/calorieShare/overview", get = true)["friend"].asJsonObject["user_id"].asString)

        binding.waterCard.performClick()
        assertEquals(WaterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
