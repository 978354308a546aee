/*
 * Tests step statistics built from sensor totals kept in shared preferences. StepsStatsActivity
 * shows these totals, and a day edited through its dialog replaces the sensor count.
 * StepsStatsRepository merges both sources into weeks, and StepsStatsEntry opens the statistics
 * once step permission is held.
 */
package com.thin.app.steps

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.thin.app.ThinTestRunner
import com.thin.app.idleUntil
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.signInGuest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(ThinTestRunner::class)
class StepsStatsTest {
    /**
     * StepsStatsEntry is built while the fragment is constructed, before the fragment is added to
     * an activity.
     */
    class Host : Fragment() { val entry = StepsStatsEntry(this) }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Writes a sensor total under total_<date>; commit is synchronous, so the count is there
     * before the screen or repository reads it.
     */
    private fun sensor(date: String, steps: Int) =
        context.getSharedPreferences("home_sensor_steps", Context.MODE_PRIVATE).edit().putInt("total_$date", steps).commit()

    @Test
    fun dayShowsSensorStepsAndTheEditedDayReplacesThem() {
        signInGuest()
        val today = PlanMapper.todayDate()
        sensor(today, 4321)
        val activity = Robolectric.buildActivity(StepsStatsActivity::class.java, StepsStatsActivity.intent(context, today)).setup().get()
        val b = activity.binding
        // 4321 is shown with a grouping separator as 4,321.
        assertTrue(idleUntil { b.totalValue.text.toString().startsWith("4,321") })
        b.editDayButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val fields = mutableListOf<EditText>()
        // Collects EditTexts depth first, so indexes 0 and 1 follow the dialog's layout order.
        fun walk(v: android.view.View) { if (v is EditText) fields += v; if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(dialog.window!!.decorView)
        fields[0].setText("12000")
        fields[1].setText("95")
        fun find(v: android.view.View): android.view.View? = if (v is TextView && v.text.toString() == "Save") v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.performClick()
        // The edited 12000 replaces the 4321 sensor count for the same day.
        assertTrue(idleUntil { b.totalValue.text.toString().startsWith("12,000") })
        assertTrue(b.durationValue.text.toString(), b.durationValue.text.toString().contains("35"))
        b.tabYear.performClick()
        // The year tab counts as shown once the state reports YEAR and loading has finished.
        assertTrue(idleUntil { activity.viewModel.uiState.value.tab == StepsStatsTab.YEAR && !activity.viewModel.uiState.value.loading })
    }

    @Test
    fun weekMergesSensorCountsWithEditsAgainstTheTarget() = runBlocking {
        signInGuest()
        sensor("2025-03-03", 5000)
        sensor("2025-03-04", 9000)
        sensor("2025-03-05", 8000)
        val repository = StepsStatsRepository(context)
        repository.saveDay("2025-03-04", 7000, 70)
        // Asking for a Thursday yields the week starting on its Monday.
        val week = repository.load(StepsStatsTab.WEEK, "2025-03-06", false)
        assertEquals("2025-03-03", week.startDate)
        // Total 5000 + 7000 + 8000 = 20000: the edited 7000 replaces Tuesday's sensor 9000; the
        // average divides by all 7 days in Long arithmetic, giving 2857.
        assertEquals(20000L, week.totalSteps)
        assertEquals(20000L / 7, week.averageSteps)
        // Only Wednesday's 8000 reaches the default 8000-step goal.
        assertEquals(1, week.achieved)
        assertEquals(7, week.achievedTotal)
        // The fourth day, the queried Thursday, has no count and shows 0.
        assertEquals(listOf(5000L, 7000L, 8000L, 0L), week.points.take(4).map { it.steps })
        assertEquals(7000L, repository.load(StepsStatsTab.DAY, "2025-03-04", false).totalSteps)
    }

    @Test
    fun entryOpensTheStatisticsOnceStepAccessIsGranted() {
        signInGuest()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = Host()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // Permission is granted only if stepsReadPermission returns one.
        stepsReadPermission(context)?.let { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(it) }
        host.entry.open("2025-03-04")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StepsStatsActivity::class.java.name, started.component!!.className)
        assertEquals("2025-03-04", started.getStringExtra("extra_date"))
    }
}
