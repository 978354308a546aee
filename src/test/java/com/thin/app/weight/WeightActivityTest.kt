/*
 * Tests the weight screen's day view and stats pane against the fake server user. It adds two
 * records yesterday, moves to today and adds a lighter one, reads the week stats, switches the
 * unit to pounds, and then edits and deletes today's record. Popups are reached by view id through
 * the all helper, taking the last shown match because views of earlier popups can remain in the
 * tree. The steps build on each other: yesterday's last record makes today's 60.0 lighter, and the
 * unit switch changes how 60.0 shows.
 */
package com.thin.app.weight

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.idleUntil
import com.thin.app.kindspop.WeightEditRulerView
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.serverUser
import com.thin.app.plan.signInGuest
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(ThinTestRunner::class)
class WeightActivityTest {
    /**
     * Collects every shown view with this id in tree order, so last() picks the view of the most
     * recently added popup.
     */
    private fun View.all(id: Int): List<View> = buildList {
        fun walk(v: View) {
            if (v.id == id && v.isShown) add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this@all)
    }

    /**
     * Passing selectedWeight rather than kg sends the listener the value the ruler actually holds.
     */
    private fun WeightActivity.enter(kg: Float) {
        val decor = window.decorView
        assertTrue(idleUntil { decor.all(R.id.weightRuler).isNotEmpty() })
        // As a drag does: the ruler takes the weight and tells the popup.
        decor.all(R.id.weightRuler).last().let { it as WeightEditRulerView }.apply { setWeight(kg); onWeightChanged?.invoke(selectedWeight) }
        decor.all(R.id.confirmButton).last().performClick()
    }

    @Test
    fun addLighterRecordSwitchToPoundsEditAndDelete() {
        signInGuest()
        // Starts in kilograms so the shown values can be compared with the entered ones.
        WeightUnitStore.save(RuntimeEnvironment.getApplication(), WeightUnit.KILOGRAM)
        val yesterday = LocalDate.now().minusDays(1).toString()
        // Opens yesterday, so that today is reached with the next-date button.
        val activity = Robolectric.buildActivity(WeightActivity::class.java, WeightActivity.intent(RuntimeEnvironment.getApplication(), yesterday, false)).setup().get()
        val b = activity.binding
        assertTrue(idleUntil { b.dateText.text.isNotBlank() })
        // Two records on one day: the day's weight is its last one.
        for (kg in listOf(65.0f, 60.5f)) {
            assertTrue(idleUntil { !activity.viewModel.uiState.value.saving })
            Thread.sleep(600) // clicks on one view are debounced by half a second
            b.addButton.performClick()
            activity.enter(kg)
            // The day value shows the latest record: first 65.0, then 60.5.
            assertTrue(idleUntil { b.todayValue.text.toString() == "$kg" })
            assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("weight_record_feedback") != null })
            (activity.supportFragmentManager.findFragmentByTag("weight_record_feedback") as WeightFeedbackDialogFragment).dismissNow()
        }

        assertTrue(idleUntil { !activity.viewModel.uiState.value.saving })
        b.nextDateButton.performClick()
        // Today is the last reachable day, so the next-date button is disabled there.
        assertTrue(idleUntil { viewDate(activity) == PlanMapper.todayDate() && !b.nextDateButton.isEnabled })
        Thread.sleep(600) // clicks on one view are debounced by half a second
        b.addButton.performClick()
        activity.enter(60.0f)
        assertTrue(idleUntil { b.todayValue.text.toString() == "60.0" })
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("weight_record_feedback")?.view != null })
        val feedback = activity.supportFragmentManager.findFragmentByTag("weight_record_feedback") as WeightFeedbackDialogFragment
        // 60.0 after yesterday's last weight of 60.5 gives the lighter message.
        assertEquals("Lighter than before!", feedback.requireView().findViewById<TextView>(R.id.feedbackTitle).text.toString())
        feedback.dismissNow()

        b.tabWeek.performClick()
        // The week's pane is laid out below the date bar and shows its average.
        assertTrue(idleUntil { b.statsScroll.height > 0 && b.statsAverageValue.text.isNotBlank() && b.statsAverageValue.getGlobalVisibleRect(Rect()) })
        // Lowest ≤ Average ≤ Highest, all from each day's last weight: 60.0 ≤ 60.3 ≤ 60.5 (60.0 alone when yesterday was last week).
        val stats = listOf(b.statsMinValue, b.statsAverageValue, b.statsMaxValue)
        assertTrue(idleUntil { stats.all { it.text.toString().toFloatOrNull() != null } })
        val (lowest, average, highest) = stats.map { it.text.toString().toFloat() }
        // Only the order is checked, since the week may or may not include yesterday.
        assertTrue("$lowest ≤ $average ≤ $highest", average in lowest..highest)
        assertTrue(b.unitButton.isShown)
        b.unitButton.performClick()
        assertTrue(idleUntil { activity.window.decorView.all(R.id.unitPound).isNotEmpty() })
        activity.window.decorView.all(R.id.unitPound).last().performClick()
        assertTrue(idleUntil { b.unitButton.text.toString() == "Unit: Pound" })
        // The unit choice is also saved to the plan, as lb.
        assertTrue(idleUntil { serverUser().obj("plan").get("display_unit")?.asString == "lb" })
        b.tabDay.performClick()
        // 60.0 kg in pounds: 60.0 × 2.20462 ≈ 132.28, shown as 132.3.
        assertTrue(idleUntil { b.todayValue.text.toString() == "132.3" })

        // Waits until no ruler remains, so the next last() finds the new popup's ruler.
        assertTrue(idleUntil { activity.window.decorView.all(R.id.weightRuler).isEmpty() })
        b.recordList.getChildAt(0).performClick()
        activity.enter(59.8f)
        // Editing today's record to 59.8 updates it on the server.
        assertTrue(idleUntil { serverUser().list("weights").any { it.get("weight").asDouble == 59.8 } })
        assertTrue(idleUntil { !activity.viewModel.uiState.value.saving && activity.window.decorView.all(R.id.weightRuler).isEmpty() })
        Thread.sleep(600)
        b.recordList.getChildAt(0).performClick()
        assertTrue(idleUntil { activity.window.decorView.all(R.id.deleteButton).isNotEmpty() })
        activity.window.decorView.all(R.id.deleteButton).last().performClick()
        // Two confirm buttons are shown, the edit popup's and the delete prompt's; the last one
        // confirms the delete.
        assertTrue(idleUntil { activity.window.decorView.all(R.id.confirmButton).size == 2 })
        activity.window.decorView.all(R.id.confirmButton).last().performClick()
        // Yesterday's two records remain on the server, and today's list is empty.
        assertTrue(idleUntil { serverUser().list("weights").size == 2 })
        assertTrue(idleUntil { b.recordList.childCount == 0 })
    }

    private fun viewDate(activity: WeightActivity) = activity.viewModel.uiState.value.selectedDate
}
