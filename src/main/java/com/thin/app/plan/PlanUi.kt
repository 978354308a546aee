/*
 * Maps the integer plan goal to string resources for its name, exclusive title and exclusive chart
 * title.
 */
package com.thin.app.plan

import com.thin.app.R

object PlanUi {
    /**
     * Goal 2 selects the gain text and 3 the keep text; any other value, including 0 from a
     * missing goal, falls back to lose.
     */
    fun goalNameRes(goal: Int): Int =
        when (goal) {
            2 -> R.string.guide_step_goal_gain
            3 -> R.string.guide_step_goal_keep
            else -> R.string.guide_step_goal_lose
        }

    fun exclusiveTitleRes(goal: Int): Int =
        when (goal) {
            2 -> R.string.guide_step_exclusive_title_gain
            3 -> R.string.guide_step_exclusive_title_keep
            else -> R.string.guide_step_exclusive_title_lose
        }

    fun exclusiveChartTitleRes(goal: Int): Int =
        when (goal) {
            2 -> R.string.guide_step_exclusive_chart_title_gain
            3 -> R.string.guide_step_exclusive_chart_title_keep
            else -> R.string.guide_step_exclusive_chart_title_lose
        }
}
