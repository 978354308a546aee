/*
 * Recomputes the user's plan targets after a weight entry and pushes them to the server. It
 * returns null when there is no usable weight or nothing changed, passes a network Failure
 * through, and returns Success once the change is saved. With a stored profile, the whole plan is
 * recalculated. Without one, only the calorie target is scaled from the previous and latest
 * weights.
 */
package com.thin.app.weight

import com.thin.app.core.common.AppContext
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import com.thin.app.plan.PlanChangedEvent
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanRepository
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanTargets
import kotlin.math.roundToInt
import com.thin.app.home.WeightListPayload
import com.thin.app.home.WeightRecordPayload
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanRules

class WeightPlanUpdater(
    private val weightRepository: HomeRepository = HomeRepository(),
    private val planRepository: PlanRepository = PlanRepository()
) {

    suspend fun recalculate(
        submittedWeightKg: Float? = null,
        previousWeightKg: Float? = null
    ): NetworkResult<Unit>? {
        val context = AppContext.get()
        // A missing or invalid submitted weight falls back to the latest weight in today's list.
        // If the list has none, the method returns null.
        val latestWeight = submittedWeightKg
            ?.takeIf { it.isFinite() && it > 0f }
            ?: when (val weightResult = weightRepository.weightList("day", PlanMapper.todayDate())) {
                is NetworkResult.Success -> weightResult.data.resolveLatestWeightKg() ?: return null
                is NetworkResult.Failure -> return weightResult
            }
        val profile = PlanStore.load(context)
        if (profile != null) {
            val targets = PlanTargetStore.resolve(context, profile)
            val recalculated = recalculatedWeightPlan(profile, targets, latestWeight)
            // An unchanged result skips the network call entirely.
            if (recalculated.profile == profile && recalculated.targets == targets) {
                return null
            }
            return when (val saved = planRepository.updatePlanTargets(recalculated.profile, recalculated.targets)) {
                is NetworkResult.Success -> {
                    // The profile is saved locally and PlanChangedEvent is posted only after the
                    // server accepts the update, so a failed request leaves local state untouched.
                    PlanStore.save(context, recalculated.profile)
                    EventBusExtend.postToBus(PlanChangedEvent())
                    NetworkResult.Success(Unit)
                }
                is NetworkResult.Failure -> saved
            }
        }

        // The profile-less branch needs a valid previous weight to scale calories, so without one
        // it does nothing.
        val previousWeight = previousWeightKg
            ?.takeIf { it.isFinite() && it > 0f }
            ?: return null
        val currentTargets = PlanTargetStore.resolve(context, null)
        // Each of today's server targets is used when it rounds to a positive value. Otherwise the
        // locally resolved target stands in, and a failed request uses the local targets
        // wholesale.
        val baselineTargets = when (val diet = weightRepository.dietToday(PlanMapper.todayDate())) {
            is NetworkResult.Success -> PlanTargets(
                calorieKcal = diet.data.calorieTarget?.roundToInt()?.takeIf { it > 0 } ?: currentTargets.calorieKcal,
                waterMl = diet.data.waterTarget?.roundToInt()?.takeIf { it > 0 } ?: currentTargets.waterMl,
                steps = diet.data.stepTarget?.roundToInt()?.takeIf { it > 0 } ?: currentTargets.steps
            )

            is NetworkResult.Failure -> currentTargets
        }
        // Only calorieKcal is rescaled. Water and steps keep their baseline values.
        val submittedTargets = baselineTargets.copy(
            calorieKcal = scaledCalorieBudget(
                currentBudgetKcal = baselineTargets.calorieKcal,
                previousWeightKg = previousWeight,
                latestWeightKg = latestWeight
            )
        )
        if (submittedTargets == baselineTargets) {
            return null
        }
        // This branch has no profile to persist, so success only posts the change event.
        return when (val saved = planRepository.updateTargets(submittedTargets)) {
            is NetworkResult.Success -> {
                EventBusExtend.postToBus(PlanChangedEvent())
                NetworkResult.Success(Unit)
            }

            is NetworkResult.Failure -> saved
        }
    }
}

/*
 * Turns a new weight into plan updates: it picks the latest valid weight from a list payload, then
 * rescales the current calorie budget by the weight ratio or re-runs the plan rules.
 */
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

    // Only calorieKcal changes, and the other targets carry over.
    return RecalculatedWeightPlan(
        profile = nextProfile,
        targets = currentTargets.copy(calorieKcal = evaluatedPlan.dailyBudgetKcal),
    )
}

fun WeightListPayload.resolveLatestWeightKg(): Float? {
    fun Double?.validWeightOrNull(): Float? {
        val weight = this?.toFloat() ?: return null
        return weight.takeIf { it > 0f && !it.isNaN() && !it.isInfinite() }
    }

    // The fallback order is latestWeight, then the last record sorted by date and time text, then
    // currentWeight, and invalid values fall through.
    return latestWeight.validWeightOrNull()
        ?: records.orEmpty()
            .sortedWith(compareBy<WeightRecordPayload>({ it.recordDate.orEmpty() }, { it.recordTime.orEmpty() }))
            .lastOrNull()
            ?.weight
            .validWeightOrNull()
        ?: currentWeight.validWeightOrNull()
}
