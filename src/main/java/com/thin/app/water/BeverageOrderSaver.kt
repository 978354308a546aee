/*
 * Function object that saves a draft beverage order through the view model and passes the saved
 * list to the callback.
 */
package com.thin.app.water

import androidx.lifecycle.lifecycleScope
import com.thin.app.home.WaterBeverage
import kotlinx.coroutines.launch

internal class BeverageOrderSaver(
    private val activity: WaterActivity,
    private val viewModel: WaterViewModel,
) : (List<WaterBeverage>, (List<WaterBeverage>?) -> Unit) -> Unit {

    override fun invoke(
        draft: List<WaterBeverage>,
        done: (List<WaterBeverage>?) -> Unit,
    ) {
        // The save runs as a coroutine on the activity's lifecycle scope, so done is never called
        // if that scope is cancelled first.
        activity.lifecycleScope.launch {
            done(viewModel.saveBeverageOrder(draft))
        }
    }
}
