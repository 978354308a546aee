/*
 * Tests the calorie statistics screen and its view model against the test server, with a guest
 * signed in and meals and targets set through shared helpers. The first test drives
 * CalorieStatsActivity and reads its bound views. The others call CalorieStatsViewModel directly
 * and poll uiState with idleUntil, since loads finish on the main looper. Together they pin the
 * day, week and year figures, the meal split, and how periods step and clamp.
 */
package com.thin.app.calorie

import com.thin.app.ThinTestRunner
import com.thin.app.diet.saveMeal
import com.thin.app.diet.setCalorieTarget
import com.thin.app.diet.signInGuest
import com.thin.app.idleUntil
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.LocalTime

@RunWith(ThinTestRunner::class)
class CalorieStatsTest {
    @Test
    fun dayShowsIntakeAgainstTargetAndTheMealSplitThenWeekAverages() {
        val token = signInGuest()
        setCalorieTarget(token, 2000)
        val today = LocalDate.now()
        saveMeal(token, "燕麦片", 300, today, LocalTime.of(8, 0), "breakfast")
        saveMeal(token, "米饭", 500, today, LocalTime.of(12, 0), "lunch")
        val activity = Robolectric.buildActivity(
            CalorieStatsActivity::class.java,
            CalorieStatsActivity.intent(RuntimeEnvironment.getApplication(), today.toString()),
        ).setup().get()
        val b = activity.binding
        // Day view: 300 + 500 = 800 kcal eaten against a 2000 target, so completion is 800 / 2000
        // = 40%.
        assertTrue(idleUntil { b.totalValue.text == "800" })
        assertEquals("2000", b.averageValue.text.toString())
        assertEquals("40%", b.completionValue.text.toString())
        val meals = b.mealLegend.visibleTexts()
        // Shares are of the day's intake and shown rounded: 300 / 800 = 37.5% shows as 38% and 500
        // / 800 = 62.5% as 63%. Empty meals still get a row at 0% and 0 kcal.
        assertEquals(listOf("Breakfast", "38%", "300 kcal", "Lunch", "63%", "500 kcal", "Dinner", "0%", "0 kcal", "Snack", "0%", "0 kcal"), meals)

        b.tabWeek.performClick()
        // Switching to week changes the target line first; the wait is on it because the rest of
        // the state lands with it.
        assertTrue(idleUntil { b.trendTarget.text == "Target 2000 kcal" })
        assertEquals("Daily average", b.averageLabel.text.toString())
        // Today is the only day with meals, and the week's daily average reads its 800.
        assertEquals("800", b.averageValue.text.toString())
    }

    @Test
    fun periodsStepByWeekMonthAndYearAndStopAtTheCurrentOne() {
        signInGuest()
        val viewModel = CalorieStatsViewModel()
        // 2024-03-06 is a Wednesday, and its week label runs 3月4日 to 3月10日, Monday to Sunday.
        viewModel.start("2024-03-06")
        viewModel.selectTab(CalorieStatsTab.WEEK)
        assertTrue(idleUntil { viewModel.uiState.value.dateLabel == "3月4日-3月10日" })
        viewModel.previousPeriod()
        assertTrue(idleUntil { viewModel.uiState.value.dateLabel == "2月26日-3月3日" })
        // Stepping back a week keeps the weekday: Wednesday 03-06 becomes Wednesday 02-28.
        assertEquals("2024-02-28", viewModel.uiState.value.selectedDate)

        viewModel.selectDate("2024-03-31")
        viewModel.selectTab(CalorieStatsTab.MONTH)
        viewModel.previousPeriod()
        assertTrue(idleUntil { viewModel.uiState.value.dateLabel == "2024年02月" })
        // Stepping back a month from 03-31 lands in February. Since February 2024 has no 31st, the
        // day is clamped to the month's last day, 02-29.
        assertEquals("2024-02-29", viewModel.uiState.value.selectedDate)
        // February 2024 lies before the current month, so a step forward is still allowed.
        assertTrue(viewModel.uiState.value.canGoNext)

        val today = LocalDate.now().toString()
        viewModel.selectDate("2999-01-01")
        viewModel.selectTab(CalorieStatsTab.YEAR)
        assertTrue(idleUntil { viewModel.uiState.value.dateLabel == "${LocalDate.now().year}年" })
        // Choosing the year tab pulls a future selected date back to today, and the label shows
        // the current year.
        assertEquals(today, viewModel.uiState.value.selectedDate)
        assertFalse(viewModel.uiState.value.canGoNext)
        viewModel.nextPeriod()
        // At the current period nextPeriod leaves the selected date unchanged.
        assertEquals(today, viewModel.uiState.value.selectedDate)
    }

    @Test
    fun yearTargetIsAMonthlyShareAndEveryMealRowIsKept() {
        val token = signInGuest()
        setCalorieTarget(token, 2000)
        saveMeal(token, "坚果", 150, LocalDate.of(2024, 7, 1), LocalTime.of(22, 0), "snack")
        val viewModel = CalorieStatsViewModel()
        viewModel.start("2024-07-01")
        viewModel.selectTab(CalorieStatsTab.YEAR)
        assertTrue(idleUntil { viewModel.uiState.value.dateLabel == "2024年" && viewModel.uiState.value.totalCalories == 150 })
        val state = viewModel.uiState.value
        // 2024 has 366 days: 732000 kcal over 12 months.
        assertEquals(61000, state.periodTarget)
        // The year trend has one point per month. Index 6 is July, holding the 150 kcal snack of
        // 2024-07-01.
        assertEquals(12, state.trendPoints.size)
        assertEquals(150f, state.trendPoints[6].calories)
        assertEquals(listOf("breakfast", "lunch", "dinner", "snack"), state.meals.map { it.type })
        // All four meal rows are kept in fixed order even when empty. The snack is the whole
        // intake, so it gets 100%.
        assertEquals(listOf(0, 0, 0, 100), state.meals.map { it.percent })
    }
}
