/*
 * Calorie-target arithmetic keyed by an integer goal: config supplies a goal's range and texts,
 * normalizeAdjustment clamps and snaps an adjustment to that range, intake applies it with an 800
 * kcal floor, and hasRisk plus the tolerance check flag results.
 */
package com.thin.app.home

import kotlin.math.roundToInt

object CalorieTargetRules {
    const val STEP_KCAL = 50
    const val MAX_DEFICIT_KCAL = 700
    const val MAX_SURPLUS_KCAL = 500
    const val DAILY_RECIPE_TOLERANCE = 0.05

    fun config(goal: Int): CalorieTargetConfig = when (goal) {
        2 -> CalorieTargetConfig(
            100,
            700,
            300,
            "设置热量盈余",
            "盈余越大，增肌速度越快，但也更容易增加体脂。",
            "稳健增肌",
            "高效增肌",
            "建议范围:100-500 kcal",
            "根据你的身体数据，推荐盈余为300kcal。",
        )

        3 -> CalorieTargetConfig(
            -300,
            300,
            0,
            "设置摄入热量",
            "以每日总消耗为基础，小幅调整摄入热量。",
            "适当减少",
            "适当增加",
            "建议围绕每日总消耗小幅调整",
            "保持规律饮食，避免摄入过低或过高。",
        )

        else -> CalorieTargetConfig(
            -200,
            -800,
            -500,
            "设置热量缺口",
            "缺口越大，摄入热量越低，减脂速度越快，但也更有挑战。",
            "轻松减脂",
            "高强度挑战",
            "建议范围:200-700kcal",
            "根据你的身体数据，推荐缺口为500kcal。",
        )
    }

    /**
     * minOf/maxOf let ranges stored high-to-low still bound correctly; for bounds -800 and -200,
     * -525 becomes -10.5 steps, which roundToInt rounds half up to -10, giving -500.
     */
    fun normalizeAdjustment(goal: Int, adjustment: Int): Int {
        val config = config(goal)
        val min = minOf(config.startAdjustment, config.endAdjustment)
        val max = maxOf(config.startAdjustment, config.endAdjustment)
        val bounded = adjustment.coerceIn(min, max)
        return (bounded.toDouble() / STEP_KCAL).roundToInt() * STEP_KCAL
    }

    /**
     * For example, 1400 plus -700 gives 700, which is raised to the 800 floor.
     */
    fun intake(consumption: Int, adjustment: Int): Int =
        (consumption + adjustment).coerceAtLeast(800)

    /**
     * Hitting a limit exactly is not a risk; only goals 1 and 2 are checked.
     */
    fun hasRisk(goal: Int, adjustment: Int): Boolean = when (goal) {
        1 -> adjustment < -MAX_DEFICIT_KCAL
        2 -> adjustment > MAX_SURPLUS_KCAL
        else -> false
    }

    /** Tolerance means an inclusive range of target plus/minus [DAILY_RECIPE_TOLERANCE]. */
    fun isWithinDailyRecipeTolerance(target: Int, actual: Int): Boolean {
        // Both bounds truncate via toInt: target 1990 gives delta 99.5, accepting 1890 through
        // 2089.
        if (target <= 0) return false
        val delta = target * DAILY_RECIPE_TOLERANCE
        return actual <= (target + delta).toInt() && actual >= (target - delta).toInt()
    }
}
