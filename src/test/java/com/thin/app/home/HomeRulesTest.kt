package com.thin.app.home

import com.thin.app.ThinTestRunner
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

/** The rules the home tabs rest on: day calorie status, the week strip's dates. */
@RunWith(ThinTestRunner::class)
class HomeRulesTest {
    @Test
    fun weekStripMarksEachDayUnrecordedWithinOrOverTheTarget() {
        signInGuest()
        server("app/v1/diet/setTarget", "calorie_target" to 1800)
        val today = LocalDate.now()
        saveMeal("Pasta", 2000)
        saveMeal("Salad", 500, date = today.minusDays(1))
        val days = currentWeekDays()
        val range = runBlocking { HomeRepository().dietRange(days.first().date, days.last().date) }
        val statuses = applyCalorieStatuses(days, (range as NetworkResult.Success).data).associate { it.date to it.calorieStatus }

        // With a target of 1800, today's 2000 exceeds it, yesterday's 500 stays within it, and the
        // day before has no meal at all.
        assertEquals(HomeCalorieStatus.EXCEEDED, statuses[today.toString()])
        assertEquals(HomeCalorieStatus.NOT_EXCEEDED, statuses[today.minusDays(1).toString()])
        assertEquals(HomeCalorieStatus.UNRECORDED, statuses[today.minusDays(2).toString()])
        assertEquals(HomeCalorieStatus.UNRECORDED, HomeCalorieStatus.fromApi("something else"))
    }

    @Test
    fun weekStripEndsTodayAndPagesBackByWholeWeeksButNotIntoTheFuture() {
        val today = LocalDate.now()
        val days = currentWeekDays()
        assertEquals((6 downTo 0).map { today.minusDays(it.toLong()).toString() }, days.map { it.date })
        assertEquals(listOf(today.toString()), days.filter { it.selected }.map { it.date })
        // Paging forward from the current week would reach future days, so the same week comes
        // back unchanged.
        assertEquals(days, shiftedWeekDays(days, 1))

        val previous = shiftedWeekDays(days, -1)
        assertEquals((13 downTo 7).map { today.minusDays(it.toLong()).toString() }, previous.map { it.date })
        // The selected day lies outside the earlier week, so none is selected there.
        assertTrue(previous.none { it.selected })
        assertEquals(days.map { it.date }, shiftedWeekDays(previous, 1).map { it.date })
    }
}
