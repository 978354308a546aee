/*
 * Turns a meal into a lazy sequence over its foods list.
 */
package com.thin.app.home

/** Meal data to its foods list. */
private object MealFoodsSelector : (RecipeMealData) -> Sequence<RecipeFoodData> {
    override fun invoke(meal: RecipeMealData) = meal.foods.asSequence()
}
