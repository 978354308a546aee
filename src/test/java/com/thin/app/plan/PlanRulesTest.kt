/*
 * Checks PlanRules arithmetic on a 30-year-old, 175 cm profile. This covers the BMI bands, energy
 * from BMR up to the daily budget, water and step targets, and the clamps that keep extreme input
 * within range. The profile is built relative to the current year so the age stays 30 whenever the
 * test runs.
 */
package com.thin.app.plan

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class PlanRulesTest {
    private val year = Calendar.getInstance().get(Calendar.YEAR)
    private fun profile(sex: Int = PlanRules.SEX_MALE, weight: Float = 70f, target: Float = 65f, weeks: Int = 10, goal: Int = PlanRules.GOAL_LOSE, activity: Int = PlanRules.ACTIVITY_MODERATE) =
        PlanProfile(sex, year - 30, 175, weight, target, weeks, goal, activity)

    @Test
    fun bmiCategoryBoundsBelongToTheUpperBand() {
        assertEquals(BmiCategory.THIN, PlanRules.bmiCategory(18.4f))
        assertEquals(BmiCategory.NORMAL, PlanRules.bmiCategory(18.5f))
        assertEquals(BmiCategory.OVERWEIGHT, PlanRules.bmiCategory(24.0f))
        assertEquals(BmiCategory.OBESE, PlanRules.bmiCategory(28.0f))
        assertEquals(BmiCategory.NORMAL, PlanRules.evaluate(profile()).bmiCategory)
        // A zero height does not give an infinite BMI in the obese band; it ends up THIN.
        assertEquals(BmiCategory.THIN, PlanRules.bmiCategory(PlanRules.bmi(70f, 0)))
    }

    @Test
    fun losingTargetsFollowSexActivityAndWeeks() {
        val male = PlanRules.evaluate(profile())
        // 10 × 70 + 6.25 × 175 − 5 × 30 + 5 = 1648.75, rounded to 1649.
        assertEquals(1649, male.bmr)
        // Moderate activity multiplies BMR by 1.55: 1648.75 × 1.55 is about 2556.
        assertEquals(2556, male.tdee)
        // 0.5 kg a week needs 550 kcal a day below TDEE.
        assertEquals(2006, male.dailyBudgetKcal)
        // 226 g is 45% of 2006 kcal at 4 kcal per gram, rounded.
        assertEquals(226, male.carbGram)
        assertEquals(2500, male.waterMl)
        assertEquals(10000, male.steps)
        assertEquals(70, male.totalDays)
        val female = PlanRules.evaluate(profile(sex = PlanRules.SEX_FEMALE))
        // The female formula ends in −161 instead of +5: 1482.75, rounded to 1483.
        assertEquals(1483, female.bmr)
        // 1483 × 1.55 rounds to 2299, and 2299 − 550 = 1749.
        assertEquals(1749, female.dailyBudgetKcal)
        assertEquals(6000, PlanRules.evaluate(profile(activity = PlanRules.ACTIVITY_SEDENTARY)).steps)
    }

    @Test
    fun gainAndKeepGoalsMoveTheBudgetAboveOrToTdee() {
        val gain = PlanRules.evaluate(profile(target = 72.5f, goal = PlanRules.GOAL_GAIN))
        // Gaining 2.5 kg over 10 weeks is 0.25 kg a week, half of the 550-kcal pace, so the
        // surplus is 275.
        assertEquals(gain.tdee + 275, gain.dailyBudgetKcal)
        val fast = PlanRules.evaluate(profile(target = 90f, weeks = 1, goal = PlanRules.GOAL_GAIN))
        // 20 kg in one week would need far more, so the surplus stops at 500.
        assertEquals(fast.tdee + 500, fast.dailyBudgetKcal)
        val keep = PlanRules.evaluate(profile(goal = PlanRules.GOAL_KEEP))
        assertEquals(keep.tdee, keep.dailyBudgetKcal)
        assertEquals(50, keep.carbPercent)
        assertEquals(96, keep.goalScore)
    }

    @Test
    fun extremeInputsStayWithinBounds() {
        // Losing 20 kg in one week: the budget stops at the BMR floor.
        val crash = PlanRules.evaluate(profile(weight = 60f, target = 40f, weeks = 1))
        assertEquals(maxOf(1500, crash.bmr), crash.dailyBudgetKcal)
        assertEquals(60, crash.goalScore)
        assertEquals(1500, PlanRules.evaluate(profile(weight = 30f, target = 30f)).waterMl)
        // Water is clamped between 1500 and 3500 ml, reached at 30 kg and at 120 kg.
        assertEquals(3500, PlanRules.evaluate(profile(weight = 120f, target = 100f)).waterMl)
        assertEquals(10, PlanRules.ageOf(2020, 2025))
        // Age is clamped to the range 10 to 80: 5 years becomes 10 and 125 becomes 80.
        assertEquals(80, PlanRules.ageOf(1900, 2025))
        // A negative number of weeks gives zero remaining days, not a negative count.
        assertEquals(0, PlanRules.evaluate(profile(weeks = -1)).remainingDays)
    }
}
