/*
 * Checks the weight module's pure rules against fixed numbers: unit conversion and display
 * rounding, the feedback kind chosen from whichever previous weight is available, the latest
 * record before a date-and-time cutoff, and how a new weight rescales or re-evaluates the calorie
 * plan. No Android runtime is involved; each test builds plain values and asserts on what comes
 * back.
 */
package com.thin.app.weight

import com.thin.app.home.WeightListPayload
import com.thin.app.home.WeightRecordPayload
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanTargets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WeightRulesTest {
    @Test
    fun unitsConvertBothWaysAndRoundForDisplay() {
        // 60.5 kg is 121 jin, twice the kilogram figure. The pound cases expect 60.5 kg to show as
        // 133.4 and 30 kg to round to 66.1, both to one decimal place, and a round trip through
        // pounds to return 60.5 within 0.001.
        assertEquals(121f, WeightUnit.JIN.fromKilograms(60.5f), 0.001f)
        assertEquals("133.4", WeightUnit.POUND.format(60.5f))
        assertEquals(60.5f, WeightUnit.POUND.toKilograms(WeightUnit.POUND.fromKilograms(60.5f)), 0.001f)
        assertEquals(66.1f, WeightUnit.POUND.roundedDisplayValue(30f))
        assertEquals("60.0", WeightUnit.KILOGRAM.format(60f))
        // The preference "stone" gives kilograms, while "jin" selects jin.
        assertEquals(WeightUnit.KILOGRAM, WeightUnit.fromPreference("stone"))
        assertEquals(WeightUnit.JIN, WeightUnit.fromPreference("jin"))
    }

    @Test
    fun feedbackKindComesFromTheBestKnownPreviousWeight() {
        assertEquals(WeightFeedbackKind.LIGHTER, WeightFeedbackRules.resolve(60f, 60.5f, null, null, null).kind)
        // A 0.04 kg difference still counts as SAME, so tiny changes are not reported as a loss.
        assertEquals(WeightFeedbackKind.SAME, WeightFeedbackRules.resolve(60f, 60.04f, null, null, null).kind)
        // No local previous weight: the server's change gives 70 - (-0.5) = 70.5 before.
        val fromChange = WeightFeedbackRules.resolve(70f, null, null, null, -0.5f)
        assertEquals(70.5f, fromChange.previousKg)
        // With only the fourth argument known, 61 against 60 is HEAVIER; with nothing known, the
        // kind is SAME.
        assertEquals(WeightFeedbackKind.HEAVIER, WeightFeedbackRules.resolve(61f, null, null, 60f, null).kind)
        assertEquals(WeightFeedbackKind.SAME, WeightFeedbackRules.resolve(61f, null, null, null, null).kind)
    }

    @Test
    fun previousWeightIsTheLatestRecordBeforeTheCutoff() {
        val records = listOf(
            WeightRecordPayload(weight = 62.0, recordDate = "2025-03-01", recordTime = "08:00:00"),
            WeightRecordPayload(weight = 61.0, recordDate = "2025-03-02", recordTime = "07:30"),
            WeightRecordPayload(weight = 59.0, recordDate = "2025-03-02", recordTime = "21:00:00"),
        )
        // The cutoff here is 08:00 on 2025-03-02. The 07:30 record wins, and the 21:00 one lies
        // after the cutoff. At 07:00 both same-day records are later, so the day before gives 62.
        // Record times mix "HH:mm" and "HH:mm:ss", and an unreadable cutoff time gives null.
        assertEquals(61f, previousRecordedWeight(records, "2025-03-02", "08:00"))
        assertEquals(62f, previousRecordedWeight(records, "2025-03-02", "07:00"))
        assertNull(previousRecordedWeight(records, "2025-03-02", "no clock"))
    }

    @Test
    fun planRecalculationScalesOrReEvaluatesTheBudget() {
        // 2000 × 76 / 80 = 1900. Halving 1000 would give 500, yet 800 is expected, so the budget
        // is held at that value for this input.
        assertEquals(1900, scaledCalorieBudget(2000, 80f, 76f))
        assertEquals(800, scaledCalorieBudget(1000, 100f, 50f))
        val profile = PlanProfile(PlanRules.SEX_MALE, 1995, 175, 80f, 70f, 10, PlanRules.GOAL_LOSE, PlanRules.ACTIVITY_LIGHT)
        // Only the weight changes, to 75. The calorie target must equal a fresh PlanRules
        // evaluation of the new profile, while water stays at 2500.
        val plan = recalculatedWeightPlan(profile, PlanTargets(2000, 2500, 8000), 75f)
        assertEquals(75f, plan.profile.weightKg)
        assertEquals(PlanRules.evaluate(plan.profile).dailyBudgetKcal, plan.targets.calorieKcal)
        assertEquals(2500, plan.targets.waterMl)
        // The record dated 2025-01-02 is both first and newest, giving 70 kg.
        val payload = WeightListPayload(records = listOf(WeightRecordPayload(weight = 70.0, recordDate = "2025-01-02"), WeightRecordPayload(weight = 71.0, recordDate = "2025-01-01")))
        assertEquals(70f, payload.resolveLatestWeightKg())
    }
}
