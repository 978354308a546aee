/*
 * Holds the activity so opening beverages can be passed as a function value.
 */
package com.thin.app.water

internal class OpenBeveragesReference(
    private val activity: WaterActivity,
) : () -> Unit {
    override fun invoke() = activity.openBeverages()
}
