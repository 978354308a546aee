/*
 * Immutable value for one glass layer, marking where it ends, with optional colour.
 */
package com.thin.app.water

data class WaterGlassLayer(
    val endFraction: Float,
    val colorHex: String?,
)
