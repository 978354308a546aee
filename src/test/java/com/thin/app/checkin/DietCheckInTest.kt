/*
 * Checks the diet check-in streak. DietCheckInCoordinator must post one EventBus event for the
 * day's first saved diet, and the dialog must show that event's payload. DietCheckInRules and
 * DietCheckInRepository must count days once per date. A guest sign-in supplies the session whose
 * persistDays is checked.
 */
package com.thin.app.checkin

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.idleUntil
import com.thin.app.plan.signInGuest
import com.thin.app.visibleTexts
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(ThinTestRunner::class)
class DietCheckInTest {
    class Catcher {
        val events = mutableListOf<DietCheckInEvent>()
        /**
         * With EventBus's default posting thread mode, delivery happens on the posting thread
         * during the post, so events is filled before onDietSaved returns.
         */
        @Subscribe fun on(event: DietCheckInEvent) { events += event }
    }

    @Test
    fun firstRecordOfTheDayCelebratesAndContinueClosesTheDialog() {
        signInGuest()
        val catcher = Catcher()
        EventBus.getDefault().register(catcher)
        val today = DietCheckInRules.today()
        DietCheckInCoordinator.onDietSaved(today)
        // The second save on the same date must not post again, which is why exactly one event is
        // expected.
        DietCheckInCoordinator.onDietSaved(today)
        EventBus.getDefault().unregister(catcher)
        assertEquals(1, catcher.events.size)
        val payload = catcher.events.single().payload
        assertEquals(1, payload.accumulatedDays)
        assertEquals(1, SessionManager.get().currentSession()!!.persistDays)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DietCheckInDialogFragment.newInstance(payload).show(activity.supportFragmentManager, DietCheckInDialogFragment.TAG)
        // show() commits a fragment transaction that runs later, so the test waits until the
        // dialog's view exists before reading it.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(DietCheckInDialogFragment.TAG)?.view != null }
        val root = (activity.supportFragmentManager.findFragmentByTag(DietCheckInDialogFragment.TAG) as DialogFragment).requireView()
        val texts = root.visibleTexts()
        assertTrue(texts.toString(), "You have recorded your meals for 1 days in a row" in texts)
        assertTrue(texts.containsAll(listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")))
        val week = root.findViewById<android.widget.LinearLayout>(R.id.checkInWeek)
        // The cell for today is found by today's position in payload.week; its second child must
        // carry the tag "checked".
        val todayCell = week.getChildAt(payload.week.indexOfFirst { it.date == today }) as android.view.ViewGroup
        assertEquals("checked", todayCell.getChildAt(1).tag)
        root.findViewById<View>(R.id.checkInContinue).performClick()
        // Clicking continue dismisses the dialog, which counts as done once the fragment manager
        // no longer finds it by tag.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag(DietCheckInDialogFragment.TAG) == null })
    }

    @Test
    fun daysAccumulateOncePerDateAndBackDatedRecordsDoNotCelebrate() {
        // The asserted cases: (5, −1, true) gives 6, while (3, 7, false) gives 7 rather than 3.
        assertEquals(6, DietCheckInRules.accumulatedDays(5, -1, true))
        assertEquals(7, DietCheckInRules.accumulatedDays(3, 7, false))
        // 2025-03-09 is a Sunday, and its week starts on Monday 2025-03-03, matching the Mon…Sun
        // labels in the dialog.
        assertEquals("2025-03-03", DietCheckInRules.weekOf("2025-03-09").first())
        assertEquals("2025-03-09", DietCheckInRules.normalizeDate("2025-03-09 10:00"))
        // Month 13 makes the date invalid, so normalizing returns null instead of a date.
        assertNull(DietCheckInRules.normalizeDate("2025-13-01"))

        signInGuest()
        val repository = DietCheckInRepository()
        // A past date is not today, so nothing is celebrated, yet the day still counts; saving the
        // same date again leaves 1, and the next date makes 2.
        val earlier = repository.recordSuccessfulDiet("2020-01-06")
        assertEquals(false, earlier.shouldCelebrate)
        assertEquals(1, earlier.payload!!.accumulatedDays)
        assertEquals(1, repository.recordSuccessfulDiet("2020-01-06").payload!!.accumulatedDays)
        assertEquals(2, repository.recordSuccessfulDiet("2020-01-07").payload!!.accumulatedDays)
    }
}
