/*
 * Robolectric tests host HomeFragment in a plain activity after seeding the server with helper
 * calls, then wait for the statistics tab to show that data. They cover the day's calorie, water
 * and weight figures and a quick weight entry, recording a food from the custom recipe card, and
 * picking a day in the previous month from the week strip so the period card shows its mark. Each
 * test checks the screen and also reads the server back.
 */
package com.thin.app.home

import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.databinding.FragmentHomeBinding
import com.thin.app.find
import com.thin.app.kindspop.WeightEditRulerView
import com.thin.app.tap
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** The statistics tab against the server stand-in. */
@RunWith(ThinTestRunner::class)
class HomeFragmentTest {
    @Test
    fun dayFiguresShowAndAQuickWeightIsSavedAndShown() {
        signInGuest()
        // A 1800 kcal target minus the 500 kcal meal gives the 1300 shown on the calorie figure.
        server("app/v1/diet/setTarget", "calorie_target" to 1800)
        saveMeal("Pasta", 500)
        server("app/v1/water/add", "amount" to 500, "record_date" to LocalDate.now(), "record_time" to "08:00", "beverage_id" to "water")
        server("app/v1/weight/save", "weight" to 60, "record_date" to LocalDate.now(), "record_time" to "07:00", "display_unit" to "kg")

        val (activity, fragment) = hostFragment(HomeFragment())
        val binding = FragmentHomeBinding.bind(fragment.requireView())
        assertTrue(waitFor { binding.calorieValueText.text.toString() == "1300" })
        assertEquals("500", binding.waterValueText.text.toString())
        assertTrue(waitFor { binding.weightValueText.text.toString().startsWith("60") })

        binding.weightAddButton.performClick()
        // The ruler's weight callback is invoked directly with 62 kg instead of dragging the
        // ruler.
        activity.popupView<WeightEditRulerView>(R.id.weightRuler).onWeightChanged!!.invoke(62f)
        activity.popupView<android.view.View>(R.id.confirmButton).performClick()
        assertTrue(waitFor { binding.weightValueText.text.toString().startsWith("62") })
        val records = server("app/v1/weight/list", "type" to "day", "date" to LocalDate.now(), get = true)["records"].asJsonArray
        // The quick entry adds a record rather than replacing one: the day holds both 60 and 62.
        assertEquals(listOf(60.0, 62.0), records.map { it.asJsonObject["weight"].asDouble }.sorted())

        binding.bodyMeasureCard.performClick()
        assertEquals(BodyMeasureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun customRecipeCardRecordsAPlanFoodIntoTheDay() {
        signInGuest()
        // The first recipe the search returns becomes today's plan, so the home tab has a recipe
        // card to show.
        val recipeId = server("app/v1/newRecipe/list", "keyword" to "均衡减脂食谱", get = true)["list"].asJsonArray[0].asJsonObject["id"].asInt
        server("app/v1/recipePlan/set", "recipe_id" to recipeId, "recipe_type" to "new", "start_date" to LocalDate.now(), "replace_existing" to 0, "food_replacements" to "[]")

        val (activity, fragment) = hostFragment(HomeFragment())
        val card = FragmentHomeBinding.bind(fragment.requireView()).customRecipeCard
        assertTrue(waitFor { card.find(activity.getString(R.string.home_recipe_record_food)) != null })
        card.tap(activity.getString(R.string.home_recipe_record_food))
        // Recording goes through the server, so this wait allows up to 20 s for the recorded
        // label.
        assertTrue(waitFor(20000) { card.find(activity.getString(R.string.home_recipe_recorded_food)) != null })
        val records = server("app/v1/diet/today", "date" to LocalDate.now(), get = true)["records"].asJsonArray
        // Exactly one diet record exists, and its food name is shown on the card.
        assertTrue(records.single().asJsonObject["food"].asJsonObject["name"].asString in card.visibleTexts())
    }

    @Test
    fun periodCardShowsADayMarkedInThePreviousMonthWhenPickedInTheWeekStrip() {
        com.thin.app.plan.signInGuest(gender = 0)
        // The first day of the previous month; take(7) of its ISO form gives the "yyyy-MM" month
        // key.
        val day = LocalDate.now().withDayOfMonth(1).minusMonths(1)
        val month = day.toString().take(7)
        // The snapshot's revision is passed as base_revision for the start action.
        val revision = server("app/v1/menstrual/snapshot", "month" to month, get = true)["revision"].asLong
        server("app/v1/menstrual/cycles/action", "action" to "start", "base_revision" to revision, "client_request_id" to "p1", "month" to month, "date" to day)

        val (_, fragment) = hostFragment(HomeFragment())
        val binding = FragmentHomeBinding.bind(fragment.requireView())
        assertTrue(waitFor { binding.weekRow.childCount == 7 })
        // The strip ends today; each swipe back shows the week before.
        val back = ChronoUnit.DAYS.between(day, LocalDate.now()).toInt()
        repeat(back / 7) { binding.weekRow.onWeekSwipe!!(-1) }
        binding.weekRow.getChildAt(6 - back % 7).performClick()
        assertEquals(day.toString(), fragment.selectedHomeDate())
        val firstBar = (binding.periodCard.getChildAt(2) as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup
        // The first bar of the period card's third child must be filled with exactly the ARGB
        // value asserted.
        assertTrue(waitFor { (firstBar.getChildAt(0).background as android.graphics.drawable.GradientDrawable).color?.defaultColor == 0xFF82955A.toInt() })
    }
}
