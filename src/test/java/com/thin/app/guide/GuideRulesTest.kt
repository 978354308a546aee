/*
 * Robolectric tests check the guide's rules as a user sees them: which answers are required, how
 * BMI and its category follow the chosen height and weight, how diet choices map to API values,
 * and where claiming the plan leads. questions() prepares a guest with the guide config reset and
 * opens the plan entry on its first question. The claim test drains startedActivities after each
 * run, so each check sees only the screens started since the previous one.
 */
package com.thin.app.guide

import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.recharge.RechargeActivity
import com.thin.app.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class GuideRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun questions(): GuideActivity {
        // All guide remote config keys are reset here, so none carries over from another test.
        guestWithConfig()
        // Without a saved plan the plan entry opens at the first question.
        return Robolectric.buildActivity(GuideActivity::class.java, GuideActivity.planIntent(app)).setup().get()
    }

    @Test
    fun answersAreRequiredWhereTheQuestionHasNoDefault() {
        val guide = questions()
        val next = guide.binding.continueButton
        // With no sex chosen, the continue button is disabled and a tap leaves the sex question
        // showing.
        assertFalse(next.isEnabled)
        tap(next)
        assertTrue(guide.shown(R.id.sexGuideContainer))
        tap(guide.binding.manOption)
        assertTrue(next.isEnabled)
        repeat(9) { tap(next) } // year … diet preference, every one with a default
        assertTrue(guide.shown(R.id.allergenGuideContainer))
        // Allergens have no default, so continuing without one shows a toast and keeps the
        // allergen question.
        tap(next)
        assertEquals(str(R.string.guide_allergen_required), ShadowToast.getTextOfLatestToast())
        assertTrue(guide.shown(R.id.allergenGuideContainer))
        guide.window.decorView.tapText(str(R.string.guide_allergen_peanut))
        tap(next)
        assertTrue(guide.shown(R.id.mealCountGuideContainer))
    }

    @Test
    fun bmiFollowsHeightAndWeightWithItsCategory() {
        val guide = questions()
        tap(guide.binding.girlOption)
        // Two taps move from sex to year and then to height.
        tap(guide.binding.continueButton)
        tap(guide.binding.continueButton)
        guide.binding.heightPicker.setSelectedHeight(170)
        tap(guide.binding.continueButton)
        guide.binding.weightRuler.setSelectedWeight(65f)
        val bmi = guide.binding.bmiAnalysisView
        // 65 / 1.70² = 22.49 is shown as "BMI 22.5" and counts as normal.
        assertEquals(listOf("BMI 22.5", str(R.string.guide_bmi_normal)), bmi.visibleTexts())
        guide.binding.weightRuler.setSelectedWeight(52f)
        // 52 / 2.89 = 17.99 rounds to 18.0 and counts as thin, and 82 / 2.89 = 28.37 shows as 28.4
        // and counts as obese.
        assertEquals(listOf("BMI 18.0", str(R.string.guide_bmi_thin)), bmi.visibleTexts())
        guide.binding.weightRuler.setSelectedWeight(82f)
        assertEquals(listOf("BMI 28.4", str(R.string.guide_bmi_obese)), bmi.visibleTexts())
    }

    @Test
    fun dietRulesGiveTheApiValueAndFallBackToNoPreference() {
        assertEquals("高蛋白", GuideNutritionPlanRules.dietPreferenceApiValue(GuideNutritionPlanRules.DIET_HIGH_PROTEIN))
        assertEquals("素食", GuideNutritionPlanRules.dietRule(GuideNutritionPlanRules.DIET_VEGETARIAN).name)
        // Ids that match no diet, such as 9 or -1, fall back to the no-preference rule.
        assertEquals(GuideNutritionPlanRules.dietRule(GuideNutritionPlanRules.DIET_NONE), GuideNutritionPlanRules.dietRule(9))
        assertEquals("无特殊偏好", GuideNutritionPlanRules.dietRule(-1).name)
    }

    @Test
    fun claimRoutesByVipStateAndRemoteConfig() {
        val member = guestWithConfig()
        // A member who has paid goes straight to MainActivity on claim and is never shown the VIP
        // page.
        payMonthOfVip(member)
        var guide = startGuideToExclusivePlan()
        tap(guide.binding.continueButton)
        assertTrue(waitFor { guide.isFinishing })
        assertEquals(listOf(MainActivity::class.java.name), startedActivities().map { it.component?.className })

        // With show_onboarding_pay set to "0", a guest who has not paid also skips the VIP page.
        guestWithConfig("show_onboarding_pay" to "0")
        guide = startGuideToExclusivePlan()
        tap(guide.binding.continueButton)
        assertTrue(waitFor { guide.isFinishing })
        assertEquals(listOf(MainActivity::class.java.name), startedActivities().map { it.component?.className })

        // With this value the continue button is hidden and an inline payment section appears;
        // paying starts MainActivity and then RechargeActivity.
        guestWithConfig("yindaoordermodel_android" to "2")
        guide = startGuideToExclusivePlan()
        assertFalse(guide.binding.continueButton.isShown)
        assertTrue(guide.binding.exclusiveGuidePaymentSection.isShown)
        tap(guide.binding.exclusiveGuidePayButton)
        assertTrue(waitFor { guide.isFinishing })
        assertEquals(listOf(MainActivity::class.java.name, RechargeActivity::class.java.name), startedActivities().map { it.component?.className })
    }
}
