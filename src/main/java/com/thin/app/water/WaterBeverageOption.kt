package com.thin.app.water

/**
 * Immutable beverage choice. Its id and icon URL may be null, but its name may not.
 */
internal data class WaterBeverageOption(
    val id: String?,
    val name: String,
    val iconUrl: String?,
)
