/*
 * Holds everything the home screen shows (calories, weight, water, meals, macros and body
 * measurements) and derives the calorie and water figures from those fields in getters. The
 * companion builds a default state with a 1,600 kcal budget and a 2,000 ml water goal. fromPlan
 * overlays the stored plan profile and its resolved targets on a previous state, or on that
 * default.
 */
package com.thin.app.home

import com.thin.app.core.common.AppContext
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import kotlin.math.ceil
import kotlin.math.roundToInt

data class HomeUiState(
    val greetingPeriod: GreetingPeriod,
    val weekDays: List<HomeWeekDay>,
    val consumedKcal: Int,
    val budgetKcal: Int,
    val weightKg: Float?,
    val targetWeightKg: Float,
    val weightDeltaKg: Float?,
    val weightHistory: List<Float?>,
    val waterMl: Int,
    val waterGoalMl: Int,
    val dietMeals: List<HomeDietMeal> = emptyList(),
    /** 当日宏量营养素克数，与 [macroTargets] 一一对应 */
    val macros: List<Int> = listOf(0, 0, 0),
    val macroTargets: List<Int> = listOf(150, 33, 75),
    val calorieHours: List<Float> = List(24) { 0f },
    val weightDates: List<String> = weightWeekDates(PlanMapper.todayDate()),
    val bodyMeasureStatus: String = "no_data",
    val bodyMeasurements: Map<String, DimensionMeasurementPayload> = emptyMap(),
    /** 当前选中的日期，默认取周视图中选中的那天，否则为今天 */
    val selectedDate: String = weekDays.firstOrNull { it.selected }?.date ?: PlanMapper.todayDate(),
    /** 最近一次称重（kg），无数据时为 null */
    val latestWeightKg: Float? = null,
    /** 最近一次称重与上一次的差值（kg），无数据时为 null */
    val latestWeightDeltaKg: Float? = null,
) {
    // Clamped at zero. With a budget of 1600 and 1800 consumed, this is 0 and exceededKcal is 200.
    val remainingKcal: Int get() = (budgetKcal - consumedKcal).coerceAtLeast(0)

    val exceededKcal: Int get() = (consumedKcal - budgetKcal).coerceAtLeast(0)

    val overBudget: Boolean
        get() = consumedKcal > budgetKcal

    // Not capped, so it can go above 1 when over budget. A budget of zero or less gives 0 instead
    // of dividing by it.
    val calorieProgress: Float
        get() = if (budgetKcal <= 0) 0f else consumedKcal.toFloat() / budgetKcal.toFloat()

    // Negative when under budget. 1800 of 1600 gives 12.5, which rounds to 13; 1200 of 1600 gives
    // -25.
    val overPercent: Int
        get() =
            if (budgetKcal <= 0) {
                0
            } else {
                ((consumedKcal - budgetKcal) * 100f / budgetKcal).roundToInt()
            }

    // Capped at 100, unlike calorieProgress.
    val ratioPercent: Int
        get() = (calorieProgress.coerceAtMost(1f) * 100).roundToInt()

    // One cup per 250 ml, rounded up and capped at 8. For example, 600 ml gives 3 cups and 2100 ml
    // gives 8.
    val filledCups: Int
        get() = if (waterMl <= 0) 0 else ceil(waterMl / 250f).toInt().coerceAtMost(8)

    companion object {
        fun preview(): HomeUiState =
            HomeUiState(
                greetingPeriod = GreetingPeriod.current(),
                weekDays = currentWeekDays(),
                consumedKcal = 0,
                budgetKcal = 1_600,
                weightKg = null,
                targetWeightKg = 0f,
                weightDeltaKg = null,
                weightHistory = List(7) { null },
                waterMl = 0,
                waterGoalMl = 2_000,
            )

        fun fromPlan(previous: HomeUiState? = null): HomeUiState {
            val base = previous ?: preview()
            // If no profile is stored, the base's budget, weight and water goal are kept.
            val profile = PlanStore.load(AppContext.get()) ?: return base.copy(
                greetingPeriod = GreetingPeriod.current(),
                weekDays = base.weekDays,
                consumedKcal = 0,
            )
            val targets = PlanTargetStore.resolve(AppContext.get(), profile)
            // Consumed calories and water are reset to zero on every call, so intake has to be
            // filled in afterwards.
            return base.copy(
                greetingPeriod = GreetingPeriod.current(),
                weekDays = base.weekDays,
                consumedKcal = 0,
                budgetKcal = targets.calorieKcal,
                weightKg = profile.weightKg,
                targetWeightKg = profile.targetWeightKg,
                waterMl = 0,
                waterGoalMl = targets.waterMl,
            )
        }
    }
}
