/*
 * Wraps an optional list of WaterBeverage entries, which defaults to null.
 */
package com.thin.app.home

data class WaterBeverageList(
    val list: List<WaterBeverage>? = null
)
