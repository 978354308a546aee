/*
 * Turns a day into a lazy sequence over its meals list.
 */
package com.thin.app.home

/** Day data to its meals list. */
private object DayMealsSelector : (RecipeDayData) -> Sequence<RecipeMealData> {
    override fun invoke(day: RecipeDayData) = day.meals.asSequence()
}
