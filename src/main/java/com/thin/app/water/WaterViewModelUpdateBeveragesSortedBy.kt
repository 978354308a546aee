/*
 * Returns a comparator ordering beverages by sortOrder ascending; for example 2 comes before 5,
 * and equal orders tie.
 */
package com.thin.app.water

import com.thin.app.home.WaterBeverage
import kotlin.comparisons.compareValues

internal fun WaterViewModel.updateBeveragesSortedBy(): Comparator<WaterBeverage> {
    val selector: (WaterBeverage) -> Int = { beverage -> beverage.sortOrder }
    return Comparator<WaterBeverage> { left, right -> compareValues(selector(left), selector(right)) }
}
