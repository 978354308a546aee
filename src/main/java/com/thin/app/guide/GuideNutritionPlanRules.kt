/*
 * Maps the guide's numeric and string choices to Chinese display text, meal split percentages and
 * comma-joined API values. Diet preference codes resolve through dietRule, and the API diet value
 * is that rule's display name. Allergen indexes refer to positions in a fixed nine-name list, and
 * a free-text allergen is appended after them. featureTexts combines a plan profile, its computed
 * result and the user's selections into four two-line feature strings, one of which reuses the
 * allergen summary.
 */
package com.thin.app.guide

import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanResult
import java.util.Locale
import kotlin.math.abs

object GuideNutritionPlanRules {

    const val DIET_NONE = 0
    const val DIET_LIGHT = 1
    const val DIET_HIGH_PROTEIN = 2
    const val DIET_LOW_FAT = 3
    const val DIET_LOW_CARB = 4
    const val DIET_VEGETARIAN = 5

    const val ALLERGEN_DAIRY = 0

    const val MEAL_SCENARIO_HOME = "home"
    const val MEAL_SCENARIO_CANTEEN = "canteen"
    const val MEAL_SCENARIO_TAKEOUT = "takeout"
    const val MEAL_SCENARIO_CONVENIENCE = "convenience"

    /**
     * Every code other than 1 to 5, including DIET_NONE and unknown values, falls through to the
     * no-preference rule.
     */
    fun dietRule(preference: Int): GuideDietRule = when (preference) {
        DIET_LIGHT -> GuideDietRule(
            "清淡饮食",
            "优先蒸、煮、炖、少油炒、清淡凉拌",
            "避免高盐、高油食物",
        )
        DIET_HIGH_PROTEIN -> GuideDietRule(
            "高蛋白",
            "优先高蛋白标签食物",
            "每餐安排合适的蛋白质来源",
        )
        DIET_LOW_FAT -> GuideDietRule(
            "低脂饮食",
            "优先低脂标签食物",
            "减少高脂食物及额外用油",
        )
        DIET_LOW_CARB -> GuideDietRule(
            "低碳饮食",
            "优先低碳标签食物",
            "适当减少主食份量，保留蔬菜和合理碳水",
        )
        DIET_VEGETARIAN -> GuideDietRule(
            "素食",
            "排除肉类、鱼类及其原料",
            "优先豆制品、谷物、蔬菜，按蛋奶选择搭配",
        )
        else -> GuideDietRule(
            "无特殊偏好",
            "不额外限制饮食标签",
            "主食＋蛋白质来源＋蔬菜等",
        )
    }

    /**
     * Each set of four percentages sums to 100. Any meal count other than 2, 3 or 4, such as 0 or
     * 6, gets the same split as 3.
     */
    fun mealDistribution(mealsPerDay: Int): GuideMealDistribution = when (mealsPerDay) {
        2 -> GuideMealDistribution(0, 50, 50, 0)
        3 -> GuideMealDistribution(25, 40, 35, 0)
        4 -> GuideMealDistribution(25, 35, 30, 10)
        else -> GuideMealDistribution(25, 40, 35, 0)
    }

    fun allergenSummary(selections: GuideNutritionSelections): String {
        val allergenNames = listOf(
            "牛奶及乳制品",
            "鸡蛋",
            "花生",
            "树坚果",
            "小麦",
            "大豆",
            "鱼类",
            "甲壳类海鲜",
            "芝麻",
        )
        // Sorting fixes the output order whatever order the set iterates in. getOrNull silently
        // drops indexes outside 0..8. A set cannot hold a repeated index, but free text equal to a
        // listed name is counted again.
        val names = selections.allergenIndexes.sorted().mapNotNull { allergenNames.getOrNull(it) }
            .toMutableList()
        selections.otherAllergen.trim().takeIf { it.isNotEmpty() }?.let { names.add(it) }
        // Only the count is shown, not the names. For example, indexes {5, 0} plus non-blank other
        // text give three names, so the result reads 避开3类过敏源.
        return if (names.isEmpty()) "无已知过敏源" else "避开${names.size}类过敏源"
    }

    /**
     * Returns the Chinese display name, so an unknown preference code is sent as the no-preference
     * name.
     */
    fun dietPreferenceApiValue(preference: Int): String = dietRule(preference).name

    fun isKnownMealScenario(value: String): Boolean =
        value == MEAL_SCENARIO_HOME ||
            value == MEAL_SCENARIO_CANTEEN ||
            value == MEAL_SCENARIO_TAKEOUT ||
            value == MEAL_SCENARIO_CONVENIENCE

    fun mealScenariosApiValue(selections: GuideNutritionSelections): String {
        val order = listOf(
            MEAL_SCENARIO_HOME,
            MEAL_SCENARIO_CANTEEN,
            MEAL_SCENARIO_TAKEOUT,
            MEAL_SCENARIO_CONVENIENCE,
        )
        // The output follows the fixed order above, not the set's order, and unknown scenario
        // strings are dropped. An empty selection yields an empty string, not a placeholder.
        return order.filter { it in selections.mealScenarios }.joinToString(",")
    }

    fun foodAllergensApiValue(selections: GuideNutritionSelections): String {
        val allergenNames = listOf(
            "牛奶及乳制品",
            "鸡蛋",
            "花生",
            "树坚果",
            "小麦",
            "大豆",
            "鱼类",
            "甲壳类海鲜",
            "芝麻",
        )
        val names = selections.allergenIndexes.sorted().mapNotNull { allergenNames.getOrNull(it) }
            .toMutableList()
        selections.otherAllergen.trim().takeIf { it.isNotEmpty() }?.let { names.add(it) }
        // joinToString returns "" for an empty list, which fails isNotBlank and becomes 无.
        // Otherwise the result is a list such as 鸡蛋,大豆 in index order, followed by the trimmed
        // free text.
        return names.joinToString(",").takeIf { it.isNotBlank() } ?: "无"
    }

    fun featureTexts(
        profile: PlanProfile,
        result: PlanResult,
        selections: GuideNutritionSelections,
    ): List<String> {
        // Goal 2 means gain and 3 means maintain; 1 and any other value are treated as fat loss.
        val goalText = when (profile.goal) {
            2 -> "增肌"
            3 -> "维持"
            else -> "减脂"
        }
        // abs drops the sign of the weekly change, and ×2 converts kg to jin. Example: weeklyKg
        // −0.45 gives "0.9". Locale.CHINA keeps the decimal point a dot whatever the device locale
        // is.
        val weeklyText = String.format(Locale.CHINA, "%.1f", abs(result.weeklyKg) * 2f)
        // Only 2 maps to male; every other value, including unset ones, shows female.
        val sexText = if (profile.sex == 2) "男性" else "女性"
        val activityText = when (profile.activityLevel) {
            2 -> "轻度活跃"
            3 -> "中度活跃"
            4 -> "高度活跃"
            5 -> "极度活跃"
            else -> "久坐"
        }
        val diet = dietRule(selections.dietPreference)
        // Each string uses \n to split into two display lines. For the maintain goal, the weekly
        // figure is left out entirely.
        return listOf(
            if (profile.goal == 3) {
                "稳定体重\n健康管理"
            } else {
                "每周$goalText${weeklyText}斤\n健康管理"
            },
            "专为${result.age}岁${sexText}\n定制计划",
            "$activityText\n每日${result.steps}步",
            "${diet.name}·${selections.mealsPerDay}餐\n${allergenSummary(selections)}",
        )
    }
}
