/*
 * Checks that saving a slim plan writes the evaluated targets to the server user's plan and adds
 * one weight entry. It then checks that local plan and target storage is kept per signed-in
 * account. Target updates go to the server, and a second guest must see nothing stored by the
 * first.
 */
package com.thin.app.plan

import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(ThinTestRunner::class)
class PlanRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun planIsSavedToTheServerAndItsTargetsStoredPerUser() = runBlocking {
        signInGuest()
        val profile = PlanProfile(PlanRules.SEX_FEMALE, 1995, 165, 60f, 55f, 10, PlanRules.GOAL_LOSE, PlanRules.ACTIVITY_LIGHT)
        val saved = (PlanRepository().saveSlimPlan(profile, mealScenarios = "home") as NetworkResult.Success).data
        val result = PlanRules.evaluate(profile)
        val plan = serverUser().obj("plan")
        // SEX_FEMALE is stored on the server as gender 0.
        assertEquals(0, plan.get("gender").asInt)
        assertEquals(result.dailyBudgetKcal, plan.get("calorie_target").asInt)
        assertEquals(result.waterMl, plan.get("water_target").asInt)
        // 70 goal days is the profile's 10 weeks times 7.
        assertEquals(70, plan.get("goal_days").asInt)
        assertEquals(1, serverUser().list("weights").size)
        assertEquals(PlanRules.SEX_FEMALE, saved.sex)

        PlanStore.save(context, saved)
        PlanTargetStore.save(context, PlanTargets(1500, 2200, 9000))
        assertEquals(55f, PlanStore.load(context)!!.targetWeightKg)
        assertEquals(PlanTargets(1500, 2200, 9000), PlanTargetStore.resolve(context))

        // The first PlanTargets value goes to calorie_target and the second to water_target, as
        // the next two assertions show.
        assertTrue(PlanRepository().updateTargets(PlanTargets(1600, 2400, 9000)) is NetworkResult.Success)
        assertEquals(1600, serverUser().obj("plan").get("calorie_target").asInt)
        assertEquals(2400, serverUser().obj("plan").get("water_target").asInt)

        // Another account sees neither the profile nor the stored targets.
        signInGuest()
        // The local stores are keyed by account, so switching accounts hides the profile saved
        // above.
        assertNull(PlanStore.load(context))
        // With nothing stored for this account, resolve falls back to its defaults.
        assertEquals(PlanTargets(1350, 2000, 8000), PlanTargetStore.resolve(context))
        assertTrue(SessionManager.get().currentSession() != null)
    }
}
