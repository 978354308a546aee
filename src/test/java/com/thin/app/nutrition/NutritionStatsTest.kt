/*
 * Checks the nutrition statistics from both ends: an activity test saves two meals for a new guest
 * and reads the macro legend, detail rows and micronutrient rows off the screen, and a pure test
 * feeds nutritionMacros hand-built items for different tabs. The expected percents are rounded to
 * whole numbers from gram totals, using 4 kcal per gram of carbs and protein and 9 per gram of
 * fat.
 */
package com.thin.app.nutrition

import com.thin.app.ThinTestRunner
import com.thin.app.calorie.CalorieStatsTab
import com.thin.app.diet.saveMeal
import com.thin.app.diet.signInGuest
import com.thin.app.home.DietStatsNutritionItemPayload
import com.thin.app.idleUntil
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(ThinTestRunner::class)
class NutritionStatsTest {
    @Test
    fun macroSharesGramsAndMicronutrientsComeFromTheDaysMeals() {
        val token = signInGuest()
        val today = LocalDate.now()
        // Together the two meals come to 50 g carbs, 25 g protein and 10 g fat.
        saveMeal(token, "米饭", 200, today, carbs = 40.0, protein = 5.0, fat = 2.0, grams = 150.0)
        saveMeal(token, "鸡胸肉", 190, today, carbs = 10.0, protein = 20.0, fat = 8.0, grams = 100.0)
        val activity = Robolectric.buildActivity(
            NutritionStatsActivity::class.java,
            NutritionStatsActivity.intent(RuntimeEnvironment.getApplication(), today.toString()),
        ).setup().get()
        val b = activity.binding
        // 50 g carbs, 10 g fat and 25 g protein are 200, 90 and 100 kcal of 390.
        assertTrue(idleUntil { b.macroLegend.visibleTexts() == listOf("Carbs", "51%", "Fat", "23%", "Protein", "26%") })
        // The first detail row sets 50 g against a 200 g carb target, which is 25%.
        assertEquals(listOf("Carbs", "50 g", "200 g", "25%"), b.detailList.visibleTexts().take(4))
        // 150 g rice and 100 g chicken: 13.5 of 800 mg calcium, 2.55 of 12 mg iron, 0.1 of 1.4 mg B1; no vitamin C, so no row.
        assertEquals(listOf("Calcium", "2%", "Iron", "21%", "Vitamin B", "7%"), b.micronutrientList.visibleTexts())
    }

    @Test
    fun macroPercentsUseTheServerForDaysAndFixedDailyTargetsForLongerPeriods() {
        // The server's fat percent is negative and protein has no item, so both must come out as
        // 0.
        val items = listOf(
            "carbohydrates" to DietStatsNutritionItemPayload(value = 100.0, target = 250.0, percent = 40.0),
            "fat" to DietStatsNutritionItemPayload(value = 22.0, target = 60.0, percent = -5.0),
            "protein" to null,
        )
        // On the day tab, percent is the server's own value, clamped at zero, which turns fat's -5
        // into 0 and protein's null into 0.
        val day = nutritionMacros(CalorieStatsTab.DAY, items)
        assertEquals(listOf(40, 0, 0), day.map { it.percent })
        // 400 + 198 + 0 kcal: shares 67 and 33.
        assertEquals(listOf(67, 33, 0), day.map { it.sharePercent })
        val month = nutritionMacros(CalorieStatsTab.MONTH, items)
        // Here the item targets 250 and 60 are ignored, because 100 of 250 would be 40, not 50.
        assertEquals(listOf(50, 50, 0), month.map { it.percent })
        // With every item null the total energy is zero, and the shares come back as zeros.
        assertEquals(listOf(0, 0, 0), nutritionMacros(CalorieStatsTab.YEAR, items.map { it.first to null }).map { it.sharePercent })
    }
}
