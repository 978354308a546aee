/*
 * Robolectric tests drive GuideActivity and GuideVipActivity end to end against the test server.
 * Each test starts with guestWithConfig, which gives fresh singletons, loaded remote config and a
 * guest session. It then walks the screens with tap and waitFor and checks both the local stores
 * (PlanStore, PlanTargetStore, GuidePreference) and the server's user record read through
 * testServer. The cases are the first-run claim, editing a saved plan with back steps, restarting
 * a custom recipe with and without a current plan, and the VIP page's remote texts and checkout.
 */
package com.thin.app.guide

import android.app.Activity
import android.view.View
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.CustomRecipeGenerateRequest
import com.thin.app.home.GeneratedRecipeActivity
import com.thin.app.home.RecipeRepository
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanRepository
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.recharge.RechargeActivity
import com.thin.app.MainActivity
import com.thin.app.testServer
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
class GuideJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstRunGuideClaimsThePlanAndOffersVip() {
        // The session token is kept to read this guest's record from the server afterwards.
        val session = guestWithConfig()
        val guide = startGuideToExclusivePlan(weightKg = 70f)
        // On a first run the exclusive plan page offers the claim label rather than edit or save.
        assertEquals(str(R.string.guide_claim_now), guide.binding.continueButton.text.toString())

        tap(guide.binding.continueButton)
        // The claim saves through the network, so the test waits until the guide finishes instead
        // of checking at once.
        assertTrue(waitFor { guide.isFinishing })

        val profile = PlanStore.load(app)!!
        assertEquals(70f, profile.weightKg, 0.01f)
        // The calorie target is resolved from PlanTargetStore and must equal the budget that
        // PlanRules computes from the stored profile.
        val expected = PlanRules.evaluate(profile)
        assertEquals(expected.dailyBudgetKcal, PlanTargetStore.resolve(app).calorieKcal)
        // One claim sets three things on the server: the plan weight, a new last entry in the
        // weight history, and a recipe plan with an id.
        val user = testServer().user(session.token)!!
        assertEquals(70.0, user.obj("plan").get("weight").asDouble, 0.01)
        assertEquals(70.0, user.list("weights").last().get("weight").asDouble, 0.01)
        assertTrue(user.obj("recipePlan").has("plan_id"))
        assertTrue(GuidePreference.isFirstGuideCompleted(app))
        // startedActivities is oldest first, so the VIP page must be the last screen started.
        assertEquals(GuideVipActivity::class.java.name, startedActivities().last().component?.className)
    }

    @Test
    fun planEntryEditsAndResavesTheSavedPlanWithStepBack() {
        val session = guestWithConfig()
        runBlocking {
            // Saving a plan on the server and in PlanStore first makes planIntent open on the
            // exclusive plan page, not the first question.
            val saved = PlanRepository().saveSlimPlan(PlanProfile(1, 1990, 165, 60f, 55f, 8, 1, 2), "home") as NetworkResult.Success
            PlanStore.save(app, saved.data)
        }
        val guide = Robolectric.buildActivity(GuideActivity::class.java, GuideActivity.planIntent(app)).setup().get()
        assertTrue(guide.shown(R.id.exclusivePlanContainer))
        // With a saved plan, the continue button offers to edit instead of claim.
        assertEquals(str(R.string.guide_edit_plan), guide.binding.continueButton.text.toString())

        tap(guide.binding.continueButton)
        assertTrue(guide.shown(R.id.sexGuideContainer))
        guide.answerQuestions(weightKg = 66f)
        assertTrue(waitFor { guide.shown(R.id.exclusivePlanContainer) })
        // After the questions are answered again, the label changes to save.
        assertEquals(str(R.string.guide_save_plan), guide.binding.continueButton.text.toString())
        // Each back press steps one question back, from the plan page to scenarios and then to
        // meal count.
        guide.onBackPressedDispatcher.onBackPressed()
        assertTrue(guide.shown(R.id.mealScenarioGuideContainer))
        guide.onBackPressedDispatcher.onBackPressed()
        assertTrue(guide.shown(R.id.mealCountGuideContainer))
        // Two forward taps go from meal count to scenarios and from scenarios to plan analysis,
        // which then moves on to the exclusive plan page.
        tap(guide.binding.continueButton)
        tap(guide.binding.continueButton)
        assertTrue(waitFor { guide.shown(R.id.exclusivePlanContainer) })

        tap(guide.binding.continueButton)
        assertTrue(waitFor { guide.isFinishing })
        // The 66 kg answer replaces the saved 60 kg plan both locally and on the server.
        assertEquals(66f, PlanStore.load(app)!!.weightKg, 0.01f)
        assertEquals(66.0, testServer().user(session.token)!!.obj("plan").get("weight").asDouble, 0.01)
    }

    @Test
    fun customRecipeRestartRegeneratesAndSwitchesAfterConfirmation() {
        val session = guestWithConfig()
        // An existing custom recipe is generated and set as the current plan, so the restart has
        // to replace it and ask first.
        val oldRecipeId = runBlocking {
            val recipes = RecipeRepository()
            val old = recipes.generate(
                CustomRecipeGenerateRequest(
                    calorieTarget = 1500, days = 7, startDate = PlanMapper.todayDate(), dietPreference = "",
                    foodAllergens = "", mealsPerDay = 3, mealScenarios = "home", clientRequestId = "old",
                )
            ) as NetworkResult.Success
            recipes.setRecipePlan(old.data.id, "custom", PlanMapper.todayDate(), false)
            old.data.id
        }
        val guide = Robolectric.buildActivity(GuideActivity::class.java, GuideActivity.customRecipeIntent(app)).setup().get()
        // customRecipeIntent skips the intro screens and opens directly on the sex question.
        assertTrue(guide.shown(R.id.sexGuideContainer))
        guide.answerQuestions()
        assertTrue(guide.shown(R.id.recipeGeneratingContainer))
        // Generating ends by starting GeneratedRecipeActivity for a result.
        assertTrue(waitFor { shadowOf(guide).peekNextStartedActivityForResult() != null })

        val review = shadowOf(guide).nextStartedActivityForResult
        assertEquals(GeneratedRecipeActivity::class.java.name, review.intent.component?.className)
        // Returning RESULT_OK stands in for the user accepting the reviewed recipe.
        shadowOf(guide).receiveResult(review.intent, Activity.RESULT_OK, null)
        // The switch confirmation is a popup in the guide's window (a slow reply also shows the loading Dialog).
        assertTrue(waitFor { guide.window.decorView.findViewById<View>(R.id.confirmButton)?.isShown == true })
        tap(guide.window.decorView.findViewById(R.id.confirmButton))
        assertTrue(waitFor { guide.isFinishing })
        val plan = testServer().user(session.token)!!.obj("recipePlan")
        // After the confirmation the server's current recipe differs from the old one.
        assertTrue(plan.get("recipe_id").asInt != oldRecipeId)
    }

    @Test
    fun customRecipeRestartWithoutAPlanSetsTheGeneratedRecipe() {
        // There is no current recipe plan here, so accepting the review finishes the guide with no
        // switch confirmation.
        val session = guestWithConfig()
        val guide = Robolectric.buildActivity(GuideActivity::class.java, GuideActivity.customRecipeIntent(app)).setup().get()
        guide.answerQuestions()
        assertTrue(waitFor { shadowOf(guide).peekNextStartedActivityForResult() != null })
        val review = shadowOf(guide).nextStartedActivityForResult.intent
        shadowOf(guide).receiveResult(review, Activity.RESULT_OK, null)
        assertTrue(waitFor { guide.isFinishing })
        val plan = testServer().user(session.token)!!.obj("recipePlan")
        assertEquals("custom", plan.get("recipe_type")?.asString)
        // The plan's recipe id must equal the generated_recipe_id extra passed to the review
        // screen, so the guide sets exactly the recipe it generated.
        assertEquals(review.getIntExtra("generated_recipe_id", 0), plan.get("recipe_id").asInt)
    }

    @Test
    fun vipPageShowsRemoteTextsAndOpensRechargeWithTheProduct() {
        // Only order_yd is overridden; the other guide keys are reset by guestWithConfig.
        guestWithConfig("order_yd" to mapOf("id" to "2", "product_id" to "vip_year", "desc_1" to "9.90", "desc_2" to "Join now ->"))
        val vip = Robolectric.buildActivity(GuideVipActivity::class.java, GuideVipActivity.intent(app)).setup().get()
        assertTrue(waitFor { vip.binding.subscriptionText.text.contains("9.9") })
        assertTrue("Join now" in vip.window.decorView.visibleTexts())

        tap(vip.binding.ctaButton)
        val started = startedActivities()
        // The CTA opens MainActivity and then RechargeActivity, in that order.
        assertEquals(listOf(MainActivity::class.java.name, RechargeActivity::class.java.name), started.map { it.component?.className })
        // The product id reaches RechargeActivity as the value of some extra; which key carries it
        // is not checked.
        assertTrue(started[1].extras!!.keySet().any { started[1].extras!!.get(it) == "vip_year" })
    }
}
