/*
 * Tests of the food calendar month grid against the test server. Meals are saved for today and for
 * the first day of the previous month before the activity opens; the test then reads each day cell
 * through its content description and checks the month's statistic. It also turns months, opens a
 * diary from a cell, and checks that a meal image that fails to load falls back to a default
 * picture.
 */
package com.thin.app.diet

import android.view.View
import android.widget.ImageView
import com.thin.app.ThinTestRunner
import com.thin.app.findViewsWithClass
import com.thin.app.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.LocalTime

@RunWith(ThinTestRunner::class)
class FoodCalendarActivityTest {
    @Test
    fun monthGridShowsEachDaysMealsTurnsMonthsAndOpensADiary() {
        val app = RuntimeEnvironment.getApplication()
        val token = signInGuest()
        val today = LocalDate.now()
        saveMeal(token, "米饭", 230, today)
        saveMeal(token, "鸡胸肉", 160, today, LocalTime.of(19, 0), "dinner")
        saveMeal(token, "苹果", 80, today.minusMonths(1).withDayOfMonth(1))
        val activity = Robolectric.buildActivity(FoodCalendarActivity::class.java, FoodCalendarActivity.intent(app, today.toString())).setup().get()
        val b = activity.binding

        // Finds a day cell by the date at the start of its content description, such as
        // "2024-05-01，2餐".
        fun cell(date: LocalDate): View? = (0 until b.daysGrid.childCount).map { b.daysGrid.getChildAt(it) }
            .firstOrNull { it.contentDescription?.startsWith("$date，") == true }
        // The month statistic counts meals: two for this month, both today, and one for the
        // previous month.
        assertTrue(idleUntil { b.monthStats.valueText.text == "2" })
        assertEquals("$today，2餐", cell(today)!!.contentDescription)
        assertEquals("${today.year}/${today.monthValue}", b.monthText.text.toString())
        // The current month is the last one that can be shown, so the next button is disabled.
        assertTrue(!b.nextButton.isEnabled)

        b.previousButton.performClick()
        val previous = today.minusMonths(1)
        assertTrue(idleUntil { b.monthStats.valueText.text == "1" })
        assertEquals("${previous.year}/${previous.monthValue}", b.monthText.text.toString())
        assertEquals("${previous.withDayOfMonth(1)}，1餐", cell(previous.withDayOfMonth(1))!!.contentDescription)
        b.nextButton.performClick()
        assertTrue(idleUntil { b.monthStats.valueText.text == "2" })

        // Clicking a day cell opens the diary for that date, passed in extra_date.
        cell(today)!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DietDiaryActivity::class.java.name, opened.component?.className)
        assertEquals(today.toString(), opened.getStringExtra("extra_date"))
    }

    @Test
    fun aMealWhoseImageFailsToLoadShowsTheDefaultFood() {
        val app = RuntimeEnvironment.getApplication()
        val today = LocalDate.now()
        // The meal's image URL points to a file that does not exist, so loading it fails.
        saveMeal(signInGuest(), "米饭", 230, today, image = "file:///nonexistent/meal.png")
        val activity = Robolectric.buildActivity(FoodCalendarActivity::class.java, FoodCalendarActivity.intent(app, today.toString())).setup().get()
        val grid = activity.binding.daysGrid
        fun image(): ImageView? = (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.contentDescription == "$today，1餐" }?.findViewsWithClass<ImageView>()?.singleOrNull()
        // A non-null drawable after the failure means the default food picture was set; the wait
        // allows up to 10 s for it.
        assertTrue(idleUntil(10_000) { image()?.drawable != null })
    }
}
