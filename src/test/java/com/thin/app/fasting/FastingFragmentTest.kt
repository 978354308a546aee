package com.thin.app.fasting

import android.content.Intent
import android.os.Looper
import android.view.View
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The fasting tab against the server stand-in, from the plan load to the records in history. */
@RunWith(ThinTestRunner::class)
class FastingFragmentTest {
    private fun idleFor(duration: Duration) {
        ShadowSystemClock.advanceBy(duration)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sixteenEightFastEndedEarlyAfterTheWaitIsRecordedInHistory() {
        signInGuest()
        val (activity, fragment) = hostFragment(FastingFragment())
        val binding = FragmentFastingBinding.bind(fragment.requireView())
        assertTrue(idleUntil { fragment.viewModel.state.value.plan != null })
        assertEquals("Plan: 16:8", binding.planButton.text.toString())
        assertEquals("Start now", binding.actionButton.text.toString())

        binding.actionButton.performClick()
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.actualStart != null })
        assertEquals("End early", binding.actionButton.text.toString())
        Thread.sleep(550) // the button ignores a second tap within half a second
        binding.actionButton.performClick()
        val dialog = fragment.childFragmentManager.findFragmentByTag("fasting_early_reminder") as FastingEarlyReminderDialog
        val reminder = FragmentFastingEarlyReminderBinding.bind(dialog.requireView())
        assertFalse(reminder.reminderEnd.isEnabled)
        idleFor(Duration.ofSeconds(31))
        assertTrue(reminder.reminderEnd.isEnabled)
        reminder.reminderEnd.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.window.decorView.findViewById<View>(R.id.sheetPrimary).performClick()
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.eatingStart != null })
        assertEquals("Start now", binding.actionButton.text.toString())

        binding.historyButton.performClick()
        val history = Robolectric.buildActivity(FastingHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(idleUntil { "16:8 · Ended early" in history.window.decorView.visibleTexts() })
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
        assertTrue(idleUntil { fragment.viewModel.state.value.completion == null && !dialog.isAdded })
        assertTrue(idleUntil { fragment.viewModel.state.value.plan?.eatingStart != null })
        activity.finish()
    }
}
