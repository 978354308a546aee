/*
 * Covers the period feature on three levels. PeriodCalendar takes a snapshot and decides which
 * cycle action a tapped date offers. PeriodRepository round-trips a START mutation, and
 * HomePeriodCardView paints a seven-day strip from the stored records. PeriodRecordActivity is
 * then driven by visible text through a start and a cancel. The repository tests need a signed-in
 * owner with gender 0, and the first step of each is reading a snapshot, whose revision every
 * mutation must carry. Each test also signs in a gender-1 guest and shows that the records and the
 * screen refuse that account.
 */
package com.thin.app.period

import android.widget.TextView
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import com.thin.app.idleUntil
import com.thin.app.plan.signInGuest
import com.thin.app.visibleTexts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ThinTestRunner::class)
class PeriodTest {
    /**
     * Builds a snapshot with revision 3 for March, today set to the tenth, no records and the
     * given cycles.
     */
    private fun snapshot(vararg cycles: PeriodCycle) = PeriodSnapshot(3, "2025-03", "2025-03-10", 5, null, emptyList(), cycles.toList())

    @Test
    fun calendarActionDependsOnWhereTheDateFallsInACycle() {
        val calendar = PeriodCalendar().apply { accept(snapshot(PeriodCycle("7", "2025-03-01", "2025-03-05"))) }
        // The tenth lies outside the one cycle, from the first to the fifth, so only a start is
        // offered.
        assertEquals(PeriodCycleAction.START, calendar.actionFor("2025-03-10").action)
        // A date strictly inside the cycle offers END at that date, and it carries the cycle's id
        // "7" so the right cycle gets closed.
        assertEquals(PeriodCycleMutation(PeriodCycleAction.END, "2025-03-03", "7"), calendar.actionFor("2025-03-03"))
        // Both edge dates of the cycle, its start and its end, offer CANCEL, not END.
        assertEquals(PeriodCycleAction.CANCEL, calendar.actionFor("2025-03-01").action)
        assertEquals(PeriodCycleAction.CANCEL, calendar.actionFor("2025-03-05").action)
        assertEquals(3L, calendar.revision)
        // The cycle alone does not make the second of the month marked: status is read from the
        // snapshot's record list, which is empty here.
        assertEquals("none", calendar.status("2025-03-02"))
        // Sunday-first six-week grid: March 2025 starts on a Saturday.
        assertEquals("2025-02-23", PeriodDates.grid("2025-03").first())
        // 42 cells are six weeks of seven days.
        assertEquals(42, PeriodDates.grid("2025-03").size)
        // Month arithmetic crosses backwards: two months before March is January.
        assertEquals("2025-01", PeriodDates.month("2025-03", -2))
    }

    @Test
    fun homeCardPaintsTheSevenDayStripFromTheRepository() = runBlocking {
        val owner = signInGuest(gender = 0)
        val repository = PeriodRepository()
        val today = PeriodDates.today()
        // Reads the current month first, because mutateCycle needs the snapshot's revision; the !!
        // fails the test if the server gave none.
        val snap = (repository.snapshot(owner, today.take(7), today) as NetworkResult.Success).data
        // Marks a period as starting today, for the month that today falls in.
        val (started, _) = repository.mutateCycle(owner, snap.revision!!, "r1", today.take(7), PeriodCycleMutation(PeriodCycleAction.START, date = today))
        assertTrue(started is NetworkResult.Success)
        // Reads back the per-day records around today that the card paints from.
        val days = (repository.records(owner, today) as NetworkResult.Success).data
        val card = HomePeriodCardView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        card.showOverview(today, days)
        // The card's fourth child holds the date labels and its third child holds the bars; the
        // test depends on that child order.
        val labels = card.getChildAt(3) as android.view.ViewGroup
        assertEquals(PeriodDates.short(today), (labels.getChildAt(0) as TextView).text.toString())
        // Only two labels are checked: the first is today and the second is six days later, the
        // end of the seven-day strip.
        assertEquals(PeriodDates.short(PeriodDates.day(today, 6)), (labels.getChildAt(1) as TextView).text.toString())
        val bars = card.getChildAt(2) as android.view.ViewGroup
        // Reads the fill colour of the inner view of one bar.
        fun color(index: Int) = ((bars.getChildAt(index) as android.view.ViewGroup).getChildAt(0).background as android.graphics.drawable.GradientDrawable).color!!.defaultColor
        assertEquals(0xFF82955A.toInt(), color(0))
        // The first bar, today, and the seventh bar are painted in different colours.
        assertEquals(0xFFEDEDED.toInt(), color(6))
        assertEquals("marked", days.first { it.date == today }.status)
        // The single START marks today through the fourth day after it, five days in all, while
        // the fifth day after stays "none".
        assertEquals("marked", days.first { it.date == PeriodDates.day(today, 4) }.status)
        assertEquals("none", days.first { it.date == PeriodDates.day(today, 5) }.status)
        // Records stay closed to other accounts.
        signInGuest(gender = 1)
        // After the account switch the same call returns Failure instead of records.
        assertTrue(PeriodRepository().records(SessionManager.get().currentSession()!!, today) is NetworkResult.Failure)
    }

    @Test
    fun recordScreenMarksAStartAndCancelsIt() {
        val owner = signInGuest(gender = 0)
        // Marks the setup as seen for this owner before the record screen opens.
        PeriodSetupStore(RuntimeEnvironment.getApplication()).markSeen(owner)
        val today = PeriodDates.today()
        val activity = Robolectric.buildActivity(PeriodRecordActivity::class.java, PeriodRecordActivity.intent(RuntimeEnvironment.getApplication(), today)).setup().get()
        val root = activity.window.decorView
        assertTrue(idleUntil { "Period started" in root.visibleTexts() })
        root.clickText("Period started")
        assertTrue(idleUntil { "Cancel this period" in root.visibleTexts() })
        // One cycle exists after the start, counted straight from the repository rather than from
        // the screen.
        assertEquals(1, BodyCycles.count())
        Thread.sleep(600) // the action button debounces clicks by half a second
        root.clickText("Cancel this period")
        assertTrue(idleUntil { "Period started" in root.visibleTexts() })
        assertEquals(0, BodyCycles.count())
        // Closed for accounts that may not keep period records.
        signInGuest(gender = 1)
        // With a gender-1 account the screen finishes during setup instead of showing any action.
        assertTrue(Robolectric.buildActivity(PeriodRecordActivity::class.java, PeriodRecordActivity.intent(RuntimeEnvironment.getApplication(), today)).setup().get().isFinishing)
    }

    private object BodyCycles {
        /**
         * Counts the cycles in the current month's snapshot for whoever is signed in, failing on a
         * missing session or a failed request.
         */
        fun count(): Int = runBlocking {
            val owner = SessionManager.get().currentSession()!!
            val today = PeriodDates.today()
            (PeriodRepository().snapshot(owner, today.take(7), today) as NetworkResult.Success).data.cycles!!.size
        }
    }

    /**
     * Clicks the first shown TextView whose text equals the given string exactly, then runs the
     * main looper so the click's posted work completes.
     */
    private fun android.view.View.clickText(text: String) {
        // Depth-first search: a match is taken before any later sibling is searched.
        fun find(v: android.view.View): android.view.View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(this)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
