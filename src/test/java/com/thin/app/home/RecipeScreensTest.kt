/*
 * Exercises the recipe screens built on a server-generated recipe: GeneratedRecipeActivity in
 * review and detail modes, CalorieTargetActivity's deficit slider, and RecipeListActivity opening
 * RecipeDetailActivity for a food swap. Each activity is built with Robolectric from its own
 * intent factory. Results are read from the shadow's result code, its result intent or its next
 * started activity. Whether detail mode can set a plan depends on the signed-in guest's
 * membership, so a second, paying guest signs in partway through.
 */
package com.thin.app.home

import android.app.Activity
import android.view.View
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.recharge.RechargeActivity
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.util.UUID

/** Generated recipe, calorie target, recipe detail and list against the server stand-in. */
@RunWith(ThinTestRunner::class)
class RecipeScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Asks the server for a three-day recipe with three meals a day and returns its id; the random
     * client_request_id makes each call a distinct request.
     */
    private fun generateRecipe(): Int = server(
        "app/v1/customRecipe/generate", "calorie_target" to 1600, "days" to 3, "start_date" to LocalDate.now(), "diet_preference" to "",
        "food_allergens" to "", "meals_per_day" to 3, "meal_scenarios" to "", "client_request_id" to UUID.randomUUID(),
    )["id"].asInt

    @Test
    fun reviewModeAcceptsTheRecipeAndDetailModeSetsThePlanOnlyForVip() {
        signInGuest()
        val id = generateRecipe()
        val review = Robolectric.buildActivity(GeneratedRecipeActivity::class.java, GeneratedRecipeActivity.intent(app, id, 2100, 1600, 1, 3, "", "", "")).setup().get()
        // Three meal rows appear once the recipe loads, matching the meals_per_day of 3.
        assertTrue(waitFor { review.binding.mealList.childCount == 3 })
        review.binding.setRecipeButton.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(review).resultCode)
        assertTrue(review.isFinishing)

        // A guest without membership sees the unlock banner, and the set button leads to recharge
        // instead of setting a plan.
        val locked = Robolectric.buildActivity(GeneratedRecipeActivity::class.java, GeneratedRecipeActivity.detailIntent(app, id)).setup().get()
        assertEquals(View.VISIBLE, locked.binding.vipUnlockBanner.visibility)
        locked.binding.setRecipeButton.performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(locked).nextStartedActivity.component?.className)

        // A new guest with a paid month, so this guest generates a recipe of its own.
        signInGuest(vip = true)
        val otherId = generateRecipe()
        val detail = Robolectric.buildActivity(GeneratedRecipeActivity::class.java, GeneratedRecipeActivity.detailIntent(app, otherId)).setup().get()
        assertTrue(waitFor { detail.binding.mealList.childCount == 3 && detail.binding.vipUnlockBanner.visibility != View.VISIBLE })
        detail.binding.setRecipeButton.performClick()
        detail.popupView<View>(R.id.confirmButton).performClick()
        assertTrue(waitFor { server("app/v1/recipePlan/current", get = true)["has_plan"].asBoolean })
        assertEquals(otherId, server("app/v1/recipePlan/current", get = true)["plan"].asJsonObject["recipe_id"].asInt)
    }

    @Test
    fun calorieTargetReturnsTheIntakeOfTheChosenDeficit() {
        signInGuest()
        val activity = Robolectric.buildActivity(CalorieTargetActivity::class.java, CalorieTargetActivity.intent(app, 1, 2200, 1700)).setup().get()
        activity.binding.targetSlider.setValue(-600)
        // 2200 minus the 600 deficit gives 1600; spaces are stripped so that only the number and
        // the unit are compared.
        assertEquals("1600kcal", activity.binding.intakeSummaryValue.text.toString().replace(" ", ""))
        activity.binding.generateButton.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1600, shadowOf(activity).resultIntent.getIntExtra(CalorieTargetActivity.EXTRA_RESULT_INTAKE, 0))
    }

    @Test
    fun recipeListOpensALibraryRecipeWhoseFoodIsSwappedForTheNextPlan() {
        signInGuest()
        val list = Robolectric.buildActivity(RecipeListActivity::class.java, RecipeListActivity.intent(app)).setup().get()
        assertTrue(waitFor { "均衡减脂食谱" in list.binding.recipeList.visibleTexts() })
        list.binding.recipeList.getChildAt(0).performClick()
        // The detail screen is built from the intent the list tried to start, so it receives the
        // same extras.
        val detail = Robolectric.buildActivity(RecipeDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertTrue(waitFor { detail.window.decorView.findViewById<View>(R.id.swapFoodButton) != null })
        // The first food of the first meal of the first day, kept so its foodId can be compared
        // after the swap.
        val before = detail.recipe.days[0].meals[0].foods[0]
        detail.window.decorView.findViewById<View>(R.id.swapFoodButton).performClick()
        detail.popupView<View>(R.id.searchButton).performClick()
        // The first page of candidates, picked from the same food group on the server.
        val candidates = detail.popupView<android.view.ViewGroup>(R.id.candidateGroup)
        assertTrue(waitFor { candidates.childCount > 0 })
        candidates.getChildAt(0).performClick()
        detail.popupView<View>(R.id.confirmButton).performClick()
        assertTrue(waitFor { detail.recipe.days[0].meals[0].foods[0].foodId != before.foodId })
    }
}
