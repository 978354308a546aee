/*
 * Saves a weight-loss plan and its daily calorie, water and step targets to the server through
 * PlanApi. saveSlimPlan and updatePlanTargets both get age and duration from
 * PlanRules.evaluate(profile), and PlanMapper turns profile fields into the API's formats.
 * updateTargets sends only the three targets. Each call goes through safeApiCall and is handled as
 * a NetworkResult Success or Failure. Both target-update paths count a success only when the
 * server echoes back the calorie target that was sent.
 */
package com.thin.app.plan

import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.core.network.safeApiCallIgnoreData

/** 方案仓库：向服务端保存方案和每日目标。 */
class PlanRepository(
    private val api: PlanApi = NetworkModule.create(PlanApi::class.java),
) {
    suspend fun saveSlimPlan(
        profile: PlanProfile,
        mealScenarios: String? = null,
        calorieTargetOverride: Int? = null,
    ): NetworkResult<PlanProfile> {
        val evaluation = PlanRules.evaluate(profile)
        // The override is used only when it is positive: null or 0 falls back to the evaluated
        // budget, while 1500 is sent as 1500.
        val normalizedTarget = calorieTargetOverride?.takeIf { it > 0 } ?: evaluation.dailyBudgetKcal
        val saved = safeApiCall {
            api.saveSlimPlan(
                gender = PlanMapper.apiGender(profile.sex),
                birthday = PlanMapper.birthday(profile.birthYear),
                age = evaluation.age,
                height = profile.heightCm.toString(),
                weight = PlanMapper.decimal(profile.weightKg),
                targetType = PlanMapper.apiGoal(profile.goal),
                activityLevel = PlanMapper.apiActivity(profile.activityLevel),
                targetWeight = PlanMapper.decimal(profile.targetWeightKg),
                duration = evaluation.totalDays,
                calorieTarget = normalizedTarget,
                waterTarget = evaluation.waterMl,
                stepTarget = evaluation.steps,
                mealScenarios = mealScenarios,
            )
        }

        // Today's weight is posted only after the plan save succeeds, and its outcome never
        // changes what this method returns.
        if (saved is NetworkResult.Success) {
            // 同时记录当天体重；该请求的结果被忽略。
            safeApiCallIgnoreData {
                api.saveWeight(PlanMapper.decimal(profile.weightKg), PlanMapper.todayDate())
            }
        }

        // On success, PlanMapper.toProfile builds the returned profile from both the server data
        // and the input profile.
        return when (saved) {
            is NetworkResult.Failure -> saved
            is NetworkResult.Success -> NetworkResult.Success(PlanMapper.toProfile(saved.data, profile))
        }
    }

    suspend fun updateTargets(targets: PlanTargets): NetworkResult<Unit> {
        val result = safeApiCall {
            api.setTargets(
                calorieTarget = targets.calorieKcal,
                waterTarget = targets.waterMl,
                stepTarget = targets.steps,
            )
        }
        // A server success becomes a Failure when the echoed calorieTarget differs from the one
        // sent; for example, sending 1600 and getting back 1800 fails.
        return when (result) {
            is NetworkResult.Failure -> result
            is NetworkResult.Success ->
                if (result.data.calorieTarget == targets.calorieKcal) {
                    NetworkResult.Success(Unit)
                } else {
                    NetworkResult.Failure("服务端未保存新的热量预算")
                }
        }
    }

    /**
     * This resends the whole plan with the caller's targets in place of the evaluated ones, passes
     * null mealScenarios and records no weight.
     */
    suspend fun updatePlanTargets(profile: PlanProfile, targets: PlanTargets): NetworkResult<Unit> {
        val evaluation = PlanRules.evaluate(profile)
        val saved = safeApiCall {
            api.saveSlimPlan(
                gender = PlanMapper.apiGender(profile.sex),
                birthday = PlanMapper.birthday(profile.birthYear),
                age = evaluation.age,
                height = profile.heightCm.toString(),
                weight = PlanMapper.decimal(profile.weightKg),
                targetType = PlanMapper.apiGoal(profile.goal),
                activityLevel = PlanMapper.apiActivity(profile.activityLevel),
                targetWeight = PlanMapper.decimal(profile.targetWeightKg),
                duration = evaluation.totalDays,
                calorieTarget = targets.calorieKcal,
                waterTarget = targets.waterMl,
                stepTarget = targets.steps,
                mealScenarios = null,
            )
        }
        // This uses the same echo check as updateTargets, so a saved plan whose calorie target
        // differs is reported as a Failure.
        return when (saved) {
            is NetworkResult.Success ->
                if (saved.data.calorieTarget == targets.calorieKcal) {
                    NetworkResult.Success(Unit)
                } else {
                    NetworkResult.Failure("服务端未保存新的热量预算")
                }
            is NetworkResult.Failure -> saved
        }
    }
}
