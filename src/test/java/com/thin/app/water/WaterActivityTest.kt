/*
 * Tests the water screen against the fake server user. One test adds, edits and deletes a record
 * for today; the other raises the goal, fills up to it and reads the week and month stats. Both
 * open the activity through WaterActivity.intent and wait until the goal text is filled. After
 * each save they wait for the view model's saving flag to clear before the next tap.
 */
package com.thin.app.water

import android.view.View
import android.widget.EditText
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.databinding.ItemWaterRecordBinding
import com.thin.app.idleUntil
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.serverUser
import com.thin.app.plan.signInGuest
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ThinTestRunner::class)
class WaterActivityTest {
    /**
     * The remaining-goal text being filled is taken as the sign that the day's data has loaded.
     */
    private fun open(date: String = PlanMapper.todayDate()): WaterActivity {
        val activity = Robolectric.buildActivity(WaterActivity::class.java, WaterActivity.intent(RuntimeEnvironment.getApplication(), date)).setup().get()
        assertTrue(idleUntil { activity.binding.remainGoalText.text.isNotBlank() })
        return activity
    }

    /**
     * The amount dialog's field, waited for until shown; it serves both record edits and goal
     * edits.
     */
    private fun WaterActivity.input(): EditText {
        assertTrue(idleUntil { window.decorView.findViewById<EditText>(R.id.amountInput)?.isShown == true })
        return window.decorView.findViewById(R.id.amountInput)
    }

    private fun WaterActivity.idle() = assertTrue(idleUntil { !viewModel.uiState.value.saving })

    /**
     * Runs two seconds of main-looper time so delayed posts, such as the feedback card, can fire.
     */
    private fun settle() = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun addEditAndDeleteARecordOfTheDay() {
        signInGuest()
        val activity = open()
        val b = activity.binding
        b.add300Button.performClick()
        assertTrue(idleUntil { b.amountValue.text.toString() == "300" })
        // The default goal is 2000 ml, so 2000 − 300 leaves 1700.
        assertEquals("1700 ml left of 2000 ml", b.remainGoalText.text.toString())
        // The single record sits in row 0 of the list.
        val row = ItemWaterRecordBinding.bind(b.recordList.getChildAt(0))
        assertEquals("300", row.recordAmount.text.toString())
        assertEquals(300, serverUser().list("water").single().get("amount").asInt)
        // The success card follows the add; OK closes it.
        settle()
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("water_feedback") != null })
        val feedback = (activity.supportFragmentManager.findFragmentByTag("water_feedback") as WaterFeedbackDialog).dialog!!.window!!.decorView
        assertTrue(feedback.findText("300 ml"))
        activity.supportFragmentManager.findFragmentByTag("water_feedback").let { (it as WaterFeedbackDialog).dismiss() }

        activity.idle()
        row.editButton.performClick()
        activity.input().setText("450")
        activity.window.decorView.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(idleUntil { b.amountValue.text.toString() == "450" })

        activity.idle()
        ItemWaterRecordBinding.bind(b.recordList.getChildAt(0)).deleteButton.performClick()
        // Deleting the only record brings the total back to 0, empties the server list and shows
        // the empty text.
        assertTrue(idleUntil { b.amountValue.text.toString() == "0" })
        assertTrue(serverUser().list("water").isEmpty())
        assertTrue(b.recordEmptyText.visibility == View.VISIBLE)
    }

    @Test
    fun fillToANewGoalThenWeekStatsShowAverageGoalDaysAndLitres() {
        signInGuest()
        val activity = open()
        val b = activity.binding
        b.editGoalButton.performClick()
        activity.input().setText("2500")
        activity.window.decorView.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(idleUntil { b.remainGoalText.text.toString() == "2500 ml left of 2500 ml" })
        assertEquals(2500, serverUser().obj("plan").get("water_target").asInt)
        activity.idle()
        // Fill adds what is left of the goal, here all 2500 ml since nothing has been drunk yet.
        b.addFillButton.performClick()
        assertTrue(idleUntil { b.amountValue.text.toString() == "2500" })

        activity.idle()
        b.tabWeek.performClick()
        // The total is shown in litres: 2500 ml shows as 2.50.
        assertTrue(idleUntil { b.statsPane.visibility == View.VISIBLE && b.totalValue.text.toString() == "2.50" })
        assertEquals("1", b.achievedValue.text.toString())
        // The week average divides by the days so far, with Monday as 1; on a Wednesday, 2500 / 3
        // rounds to 833. The month divides by the day of the month instead.
        val daysSoFar = LocalDate.now().dayOfWeek.value
        assertEquals("Daily average ${Math.round(2500.0 / daysSoFar)} ml", b.averageText.text.toString())
        b.tabMonth.performClick()
        assertTrue(idleUntil { b.averageText.text.toString() == "Daily average ${Math.round(2500.0 / LocalDate.now().dayOfMonth)} ml" })
    }

    /**
     * True if any TextView in the tree has exactly this text, whether or not it is shown.
     */
    private fun View.findText(text: String): Boolean = when {
        this is android.widget.TextView && this.text.toString() == text -> true
        this is android.view.ViewGroup -> (0 until childCount).any { getChildAt(it).findText(text) }
        else -> false
    }
}
