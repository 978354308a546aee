/*
 * Holds the activity so opening the custom beverage screen works as a function value.
 */
package com.thin.app.water

internal class OpenCustomBeverageReference(
    private val activity: WaterActivity,
) : () -> Unit {
    override fun invoke() = activity.openCustomBeverage()
}
