/*
 * Robolectric tests of the fasting tab. The first test drives MainActivity: it picks another plan
 * from the plan sheet, starts the fast, ends it early after the reminder dialog's wait, and then
 * finds the record in the history activity. The second test hosts the fragment alone, moves the
 * start of the fast past the target, and checks the success dialog. State is read from the
 * fragment's view model, and views are reached through bindings bound to the fragment and dialog
 * views.
 */
package com.thin.app.fasting

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.databinding.FragmentFastingBinding
import com.thin.app.databinding.FragmentFastingEarlyReminderBinding
import com.thin.app.databinding.FragmentFastingSuccessBinding
import com.thin.app.idleUntil
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalDate

/** The fasting tab against the server stand-in, from the plan load to the records in history. */
@RunWith(ThinTestRunner::class)
class FastingFragmentTest {
    /**
     * Moves the system clock forward first and then runs the main looper, so tasks due within that
     * time run.
     */
    private fun idleFor(duration: Duration) {
        ShadowSystemClock.advanceBy(duration)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theTabShowsNoticesAndWater_anotherPlanIsChosenStartedAndEndedEarlyAfterTheWaitIntoHistory() {
        signInGuest()
        // Seeds a 500 ml water record for today, which the tab shows against the 2000 ml goal.
        serverCall("app/v1/water/add", "amount=500&record_date=${LocalDate.now()}&record_time=08:00:00")
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        activity.binding.fastingTab.performClick()
        // The tab is added under the tag "fasting_tab".
        val fragment = activity.supportFragmentManager.findFragmentByTag("fasting_tab") as FastingFragment
        val binding = FragmentFastingBinding.bind(fragment.requireView())
        val decor = activity.window.decorView
        assertTrue(idleUntil { fragment.viewModel.state.value.plan != null })
        assertEquals("Plan: 16:8", binding.planButton.text.toString())
        assertTrue(idleUntil { binding.waterAmount.text.toString() == "500 Goal 2000 ml" })
        // Three of the six notices until expanded.
        assertTrue(idleUntil { "断食16小时，进食8小时" in decor.visibleTexts() })
        assertFalse("23:1" in decor.visibleTexts())
        binding.faqToggle.performClick()
        assertTrue("断食23小时，进食1小时" in decor.visibleTexts())

        binding.planButton.performClick()
        // The plan sheet lists six plans; child 1 is the 14:10 plan, and sheetPrimary confirms the
        // choice.
        assertTrue(idleUntil { decor.findViewById<ViewGroup>(R.id.sheetContent)?.childCount == 6 })
        decor.findViewById<ViewGroup>(R.id.sheetContent).getChildAt(1).performClick()
        decor.findViewById<View>(R.id.sheetPrimary).performClick()
        assertTrue(idleUntil { binding.planButton.text.toString() == "Plan: 14:10" })

        // The first tap starts the fast; actualStart gets set once the start is saved.
        binding.actionButton.performClick()
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.actualStart != null })
        assertEquals("End early", binding.actionButton.text.toString())
        Thread.sleep(550) // the button ignores a second tap within half a second
        // Tapping again during a fast opens the early-end reminder as a child dialog.
        binding.actionButton.performClick()
        val dialog = fragment.childFragmentManager.findFragmentByTag("fasting_early_reminder") as FastingEarlyReminderDialog
        val reminder = FragmentFastingEarlyReminderBinding.bind(dialog.requireView())
        // The end button starts out disabled and is enabled once the clock has moved 31 seconds.
        assertFalse(reminder.reminderEnd.isEnabled)
        idleFor(Duration.ofSeconds(31))
        assertTrue(reminder.reminderEnd.isEnabled)
        reminder.reminderEnd.performClick()
        // Running the looper lets the next confirmation sheet appear before its primary button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        decor.findViewById<View>(R.id.sheetPrimary).performClick()
        // eatingStart being set means the fast has ended and the eating window has begun.
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.eatingStart != null })
        assertEquals("Start now", binding.actionButton.text.toString())

        binding.historyButton.performClick()
        // The history activity is built from the intent that the history button started.
        val history = Robolectric.buildActivity(FastingHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(idleUntil { "14:10 · Ended early" in history.window.decorView.visibleTexts() })
    }

    @Test
    fun startMovedPastTheTargetEndsTheFastWithTheSuccessDialog() {
        signInGuest()
        val (activity, fragment) = hostFragment(FastingFragment())
        assertTrue(idleUntil { fragment.viewModel.state.value.plan != null })
        FragmentFastingBinding.bind(fragment.requireView()).actionButton.performClick()
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.actualStart != null })
        val plan = fragment.viewModel.state.value.plan!!

        // The time picker's choice: 17 hours ago, past the 16-hour target; "End now" completes it.
        fragment.viewModel.update(plan, fastingNow() - 17 * 3600, complete = true)
        assertTrue(idleUntil { fragment.childFragmentManager.findFragmentByTag("fasting_success") != null })
        val dialog = fragment.childFragmentManager.findFragmentByTag("fasting_success") as FastingSuccessDialog
        val success = FragmentFastingSuccessBinding.bind(dialog.requireView())
        assertEquals("16:8", success.successPlan.text.toString())
        assertEquals("106%", success.successRate.text.toString())
        success.successSave.performClick()
        // Saving dismisses the dialog and clears the pending completion, and the plan then moves
        // on to eating.
        assertTrue(idleUntil { fragment.viewModel.state.value.completion == null && !dialog.isAdded })
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.eatingStart != null })
        activity.finish()
    }
}
