/*
 * Builds recipe detail data locally from a title alone, without network or storage. find wraps the
 * title in fixed summary text and default settings, and it picks a BMR range string by keyword. It
 * then generates five day plans through day, whose meals and nutrition vary only with the day
 * number.
 */
package com.thin.app.home

import com.thin.app.R

/**
 * 食谱详情的本地数据。
 */
object RecipeDetailCatalog {
    fun find(title: String): RecipeDetailData {
        // A blank title gets the default name, which matches none of the keywords below and so
        // yields 3-8.
        val displayTitle = title.ifBlank { "16+8轻断食食谱" }
        // The first matching keyword wins, so a title containing both 地中海 and 白 gets 2-6.
        val defaultBmr = when {
            "地中海" in displayTitle -> "2-6"
            "女团" in displayTitle -> "3-7"
            "白" in displayTitle -> "2-5"
            else -> "3-8"
        }
        return RecipeDetailData(
            title = displayTitle,
            suitableDescription = "饮食规律、能适应间歇性断食的健康人群，时间固定、便于安排进食窗口的上班族",
            unsuitableDescription = "孕期及哺乳期人群、未成年人、低血糖或需规律服药的人群不建议采用",
            introduction = "通过控制每日进食窗口并搭配均衡三餐，帮助管理全天热量与营养摄入",
            durationDays = 7,
            effect = defaultBmr,
            usersInTenThousands = "0.3",
            days = (1..5).map { day(it) }
        )
    }

    private fun day(number: Int): RecipeDayData {
        // 每天的餐热量随天数递增
        val calories = (number - 1) * 5 + 330
        val pumpkin = RecipeFoodData("南瓜", "6块｜140g｜46千卡", R.drawable.img_home_recipe_pumpkin)
        val broccoli = RecipeFoodData("西蓝花", "6朵｜140g｜46千卡", R.drawable.img_recipe_food_broccoli)
        val egg = RecipeFoodData("鸡蛋", "1个｜50g｜70千卡", R.drawable.img_recipe_food_egg)
        // Parity decides breakfast and lunch order. For example, day 2 breakfast is egg then
        // broccoli, while day 1 starts with pumpkin.
        val even = number % 2 == 0
        val breakfastFoods = if (even) listOf(egg, broccoli) else listOf(pumpkin, broccoli)
        val lunchFoods = if (even) listOf(broccoli, pumpkin, egg) else listOf(pumpkin, broccoli, egg)
        // Among days 1 to 5, only day 3 is a multiple of 3, so only day 3 gets egg at dinner.
        val dinnerFoods = if (number % 3 == 0) listOf(egg, broccoli) else listOf(pumpkin, broccoli)
        return RecipeDayData(
            number,
            listOf(
                RecipeMealData(
                    "早餐", calories, "40.9", "16.4", "10.2",
                    R.drawable.img_recipe_detail_breakfast, breakfastFoods, 0
                ),
                RecipeMealData(
                    "午餐", calories, "40.9", "16.4", "10.2",
                    R.drawable.img_recipe_detail_lunch, lunchFoods, 0
                ),
                RecipeMealData(
                    "晚餐", calories, "40.9", "16.4", "10.2",
                    R.drawable.img_recipe_detail_dinner, dinnerFoods, 0
                )
            ),
            RecipeNutritionData((number - 1) * 15 + 3000, number + 102, 48, 23, 21, number + 62, 31)
        )
    }
}
