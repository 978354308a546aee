/*
 * Fetches fresh beverage items and updates the popup only if it exists and is attached.
 */
package com.thin.app.water

internal suspend fun WaterActivity.refreshBeveragePopup() {
    val items = viewModel.refreshBeverages() ?: return
    val popup = beveragePopup ?: return
    if (popup.isAttachedToWindow) popup.refreshItems(items)
}
