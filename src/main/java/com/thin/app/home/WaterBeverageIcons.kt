/*
 * Wraps an optional list of beverage icons, which defaults to null.
 */
package com.thin.app.home

data class WaterBeverageIcons(
    val list: List<WaterBeverageIcon>? = null
)
