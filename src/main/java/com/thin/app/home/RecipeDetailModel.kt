/*
 * Converts recipe payloads into the RecipeDetailData shown on a recipe detail screen. One entry
 * point handles catalog recipes (source "new") and the other handles custom recipes; both map days
 * into RecipeDayData and meals into RecipeMealData. They share private helpers for one-decimal
 * text, unit fallback, food detail lines and the macro breakdown. Catalog recipes get their meal
 * and day totals by summing food values. Custom recipes take meal calories and day totals directly
 * from the payload.
 */
package com.thin.app.home

import com.thin.app.R
import java.util.Locale

fun NewRecipePayload.toDetailData(): RecipeDetailData {
    // Prefers the pre-grouped daysMeals and groups the flat meals by their day field only when it
    // is empty; toSortedMap orders days ascending, so meals on days 2, 1, 2 become day 1 then day
    // 2.
    val grouped = if (daysMeals.isNotEmpty()) {
        daysMeals
    } else {
        meals.groupBy { it.day }
            .toSortedMap()
            .map { (day, items) -> NewRecipeDayPayload(day = day, meals = items) }
    }
    val dayList = grouped.map { day ->
        val dayMeals = day.meals.map { meal ->
            val mealCalories = meal.foods.sumOf { it.calories }
        RecipeMealData(
                name = meal.mealTypeText.ifBlank { meal.mealType },
                calories = mealCalories.toInt(),
                carbohydrateGrams = decimal(meal.foods.sumOf { it.carbs }),
                proteinGrams = decimal(meal.foods.sumOf { it.protein }),
                fatGrams = decimal(meal.foods.sumOf { it.fat }),
                imageRes = defaultMealImage(meal.mealType),
                imageUrl = meal.image,
                id = meal.id,
                foods = meal.foods.map { food ->
                    RecipeFoodData(
                        name = food.name,
                        detail = foodDetail(
                            portion = food.portion,
                            unit = orFallback(food.unitText, food.unit),
                            grams = null,
                            calories = food.calories
                        ),
                        imageRes = R.drawable.ic_home_default_food,
                        id = food.id,
                        foodId = food.foodId,
                        imageUrl = food.image
                    )
                }
            )
        }
        // Day totals re-sum every food across all meals instead of reusing the per-meal figures,
        // which have already been turned into text or truncated to Int.
        val carbs = day.meals.sumOf { meal -> meal.foods.sumOf { it.carbs } }
        val protein = day.meals.sumOf { meal -> meal.foods.sumOf { it.protein } }
        val fat = day.meals.sumOf { meal -> meal.foods.sumOf { it.fat } }
        val calories = day.meals.sumOf { meal -> meal.foods.sumOf { it.calories } }
        RecipeDayData(
            number = day.day,
            meals = dayMeals,
            nutrition = nutrition(calories, carbs, fat, protein)
        )
    }
    // days falls back to the number of built days when the payload gives zero or less, and needVip
    // is true only when the flag equals 1.
    return RecipeDetailData(
        title = name,
        suitableDescription = suitableFor.orEmpty(),
        unsuitableDescription = unsuitableFor.orEmpty(),
        introduction = description.orEmpty(),
        durationDays = days.takeIf { it > 0 } ?: dayList.size,
        effect = effect.orEmpty(),
        usersInTenThousands = formatUserCountValue(userCount),
        userCountUnit = if (userCount >= 10000) "万人" else "人",
        days = dayList,
        id = id,
        type = "new",
        headerImageUrl = image,
        requiresVip = needVip == 1
    )
}

/**
 * Unlike the catalog mapping, meal calories and day nutrition are read from the payload, and only
 * each meal's macros are summed from its foods.
 */
fun CustomRecipePayload.toDetailData(title: String = "定制食谱"): RecipeDetailData {
    // A null allergen value and the literal "无" both produce the generic advice line; any other
    // value is wrapped into an avoidance notice.
    val allergyLine = foodAllergens
        ?.takeIf { it != "无" }
        ?.let { "已自动避开：$it" }
        ?: "请根据自身健康状况合理安排饮食"
    // listOfNotNull drops a null dietPreference, so the line then starts with the calorie target,
    // which is truncated; 1850.7 shows as 1850.
    val suppLine = listOfNotNull(
        dietPreference,
        "每日${calorieTarget.toInt()}千卡",
        "每日${mealsPerDay}餐"
    ).joinToString(" · ")
    val dayList = daysMeals.map { day ->
        val meals = day.meals.map { meal ->
            val kcal = meal.calories.toInt()
            val carbs = meal.foods.sumOf { it.carbs }
            val protein = meal.foods.sumOf { it.protein }
            val fat = meal.foods.sumOf { it.fat }
            RecipeMealData(
                name = meal.mealTypeText.ifBlank { meal.mealType },
                calories = kcal,
                carbohydrateGrams = decimal(carbs),
                proteinGrams = decimal(protein),
                fatGrams = decimal(fat),
                imageRes = defaultMealImage(meal.mealType),
                imageUrl = meal.image,
                id = meal.id,
                foods = meal.foods.map { food ->
                    RecipeFoodData(
                        name = food.name,
                        detail = foodDetail(
                            portion = food.portion,
                            unit = orFallback(food.unitText, food.unit),
                            grams = food.grams,
                            calories = food.calories
                        ),
                        imageRes = R.drawable.ic_home_default_food,
                        id = food.id,
                        foodId = food.foodId,
                        imageUrl = food.image
                    )
                }
            )
        }
        val calories = nutrition(day.calories, day.carbs, day.fat, day.protein)
        RecipeDayData(
            number = day.dayIndex,
            meals = meals,
            nutrition = calories
        )
    }
    // The cover is the first meal image of the first day, and it is null when there are no days or
    // meals.
    val coverUrl = daysMeals.firstOrNull()?.meals?.firstOrNull()?.image
    return RecipeDetailData(
        title = title,
        suitableDescription = "根据你的身体数据、目标和饮食偏好智能生成",
        unsuitableDescription = allergyLine,
        introduction = suppLine,
        durationDays = days.takeIf { it > 0 } ?: daysMeals.size,
        effect = "定制",
        usersInTenThousands = "0",
        days = dayList,
        id = id,
        type = "custom",
        headerImageUrl = coverUrl,
        requiresVip = true
    )
}

/**
 * Any type other than breakfast or lunch, including unknown values, gets the dinner image.
 */
private fun defaultMealImage(type: String): Int = when (type) {
    "breakfast" -> R.drawable.img_recipe_detail_breakfast
    "lunch" -> R.drawable.img_recipe_detail_lunch
    else -> R.drawable.img_recipe_detail_dinner
}

/**
 * Percentages are energy shares at 4, 9 and 4 kcal per gram and ignore the calories argument. For
 * example, 100 g carbs, 20 g fat and 50 g protein give 400 + 180 + 200 = 780, so 51%, 23% and 25%.
 * Because of truncation, the shares can sum to less than 100.
 */
private fun nutrition(calories: Double, carbs: Double, fat: Double, protein: Double): RecipeNutritionData {
    val carbsCal = carbs * 4
    val fatCal = fat * 9
    val proteinCal = protein * 4
    val total = carbsCal + fatCal + proteinCal
    return RecipeNutritionData(
        totalCalories = calories.toInt(),
        carbohydrateGrams = carbs.toInt(),
        carbohydratePercent = percent(total, carbsCal),
        fatGrams = fat.toInt(),
        fatPercent = percent(total, fatCal),
        proteinGrams = protein.toInt(),
        proteinPercent = percent(total, proteinCal)
    )
}

/**
 * Returns 0 when there are no macros, so the division never runs on a zero total.
 */
private fun percent(total: Double, part: Double): Int = if (total <= 0.0) 0 else (part / total * 100).toInt()

/**
 * Locale.CHINA fixes a dot decimal separator whatever the device locale is.
 */
private fun decimal(value: Double): String = String.format(Locale.CHINA, "%.1f", value)

private fun orFallback(primary: String?, fallback: String?): String {
    // Whitespace-only text falls through to the fallback, and a null fallback gives an empty
    // string.
    return primary?.trim()?.takeIf { it.isNotEmpty() } ?: fallback.orEmpty()
}

/**
 * From 10000 upward the count is expressed in units of ten thousand with one decimal, so 12345
 * becomes "1.2"; userCountUnit switches at the same threshold. Negative counts clamp to "0".
 */
private fun formatUserCountValue(userCount: Int): String {
    return if (userCount >= 10000) {
        String.format(Locale.CHINA, "%.1f", userCount / 10000.0)
    } else {
        userCount.coerceAtLeast(0).toString()
    }
}

private fun foodDetail(
    portion: Double,
    unit: String?,
    grams: Double?,
    calories: Double
): String {
    // Joins the segments with a full-width bar and skips portion and grams when they are not
    // positive; calories always appear, truncated. For example, 1.5 cup, 150 g and 210.8 kcal give
    // "1.5cup｜150.0g｜210千卡".
    val parts = mutableListOf<String>()
    if (portion > 0.0) {
        parts += "${decimal(portion)}${unit.orEmpty()}"
    }
    if (grams != null && grams > 0.0) {
        parts += "${decimal(grams)}g"
    }
    parts += "${calories.toInt()}千卡"
    return parts.joinToString("｜")
}
