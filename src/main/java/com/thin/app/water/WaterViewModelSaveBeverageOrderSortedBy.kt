/*
 * Builds an ascending comparator on beverage sortOrder, so sortOrder 1 precedes 3 and equal values
 * tie.
 */
package com.thin.app.water

import com.thin.app.home.WaterBeverage
import kotlin.comparisons.compareValues

internal fun WaterViewModel.saveBeverageOrderSortedBy(): Comparator<WaterBeverage> {
    val selector: (WaterBeverage) -> Int = { beverage -> beverage.sortOrder }
    return Comparator<WaterBeverage> { left, right -> compareValues(selector(left), selector(right)) }
}
