/*
 * Suspends until the meal image view has a true tag under its own id, then returns true.
 */
package com.thin.app.home

import com.thin.app.R
import com.thin.app.databinding.ItemHomeDietMealBinding
import kotlinx.coroutines.delay

private suspend fun prepareFoodReturnReady(item: ItemHomeDietMealBinding): Boolean {
    var ready = item.mealFoodImage.getTag(R.id.mealFoodImage) == true
    while (!ready) {
        // Polls about once per 60 Hz frame.
        delay(16)
        ready = item.mealFoodImage.getTag(R.id.mealFoodImage) == true
    }
    return true
}
