/*
 * Turns a new weight into plan updates: it picks the latest valid weight from a list payload, then
 * rescales the current calorie budget by the weight ratio or re-runs the plan rules.
 */
package com.thin.app.weight

import com.thin.app.home.WeightListPayload
import com.thin.app.home.WeightRecordPayload
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanTargets
import kotlin.math.roundToInt

fun scaledCalorieBudget(
    currentBudgetKcal: Int,
    previousWeightKg: Float,
    latestWeightKg: Float,
): Int {
    // Non-positive inputs return the budget unchanged, which also keeps the division below from
    // dividing by zero.
    if (currentBudgetKcal <= 0 || previousWeightKg <= 0f || latestWeightKg <= 0f) {
        return currentBudgetKcal
    }

    // Scales the budget by the weight ratio and clamps it to 800..5000, so 2000 kcal at 80→76 kg
    // gives 1900.
    return (currentBudgetKcal * latestWeightKg / previousWeightKg)
        .roundToInt()
        .coerceIn(800, 5_000)
}

fun recalculatedWeightPlan(
    profile: PlanProfile,
    currentTargets: PlanTargets,
    latestWeightKg: Float,
): RecalculatedWeightPlan {
    val nextProfile = profile.copy(weightKg = latestWeightKg)
    val evaluatedPlan = PlanRules.evaluate(nextProfile)

    // Only dailyBudgetKcal changes, and the other targets carry over.
    return RecalculatedWeightPlan(
        profile = nextProfile,
        targets = currentTargets.copy(dailyBudgetKcal = evaluatedPlan.dailyBudgetKcal),
    )
}

fun resolveLatestWeightKg(payload: WeightListPayload): Float? {
    fun Double?.validWeightOrNull(): Float? {
        val weight = this?.toFloat() ?: return null
        return weight.takeIf { it > 0f && !it.isNaN() && !it.isInfinite() }
    }

    // The fallback order is latestWeight, then the last record sorted by date and time text, then
    // currentWeight, and invalid values fall through.
    return payload.latestWeight.validWeightOrNull()
        ?: payload.records.orEmpty()
            .sortedWith(compareBy<WeightRecordPayload>({ it.recordDate.orEmpty() }, { it.recordTime.orEmpty() }))
            .lastOrNull()
            ?.weight
            .validWeightOrNull()
        ?: payload.currentWeight.validWeightOrNull()
}
