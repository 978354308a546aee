/*
 * Forwards the chosen beverage ids to the view model as a function value.
 */
package com.thin.app.water

internal class ConfirmBeverageSelectionReference(
    private val viewModel: WaterViewModel,
) : (List<String>) -> Unit {
    override fun invoke(selectedIds: List<String>) = viewModel.confirmBeverageSelection(selectedIds)
}
