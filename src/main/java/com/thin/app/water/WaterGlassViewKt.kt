/*
 * Turns water records into bottom-to-top fill layers for the glass, each ending at a cumulative
 * fraction of the total.
 */
@file:JvmName("WaterGlassViewKt")

package com.thin.app.water

import com.thin.app.home.WaterBeverage

private val waterColorHex = Regex("#[0-9a-fA-F]{6}")

fun waterGlassLayers(
    records: List<WaterRecord>,
    totalMl: Int,
    beverages: List<WaterBeverage>
): List<WaterGlassLayer> {
    val logged = records.filter { it.amountMl > 0 }
    // For example, 300 ml logged with totalMl 500 gives a base layer ending at 0.4, and the
    // records fill the rest.
    val total = maxOf(logged.sumOf { it.amountMl.toLong() }, totalMl.toLong())
    if (total <= 0L) return emptyList()

    val beverageColors = beverages.associate { it.id to it.colorHex }
    val result = mutableListOf<WaterGlassLayer>()
    var cumulativeMl = total - logged.sumOf { it.amountMl.toLong() }
    if (cumulativeMl > 0L) {
        result += WaterGlassLayer(endFraction = cumulativeMl.toFloat() / total, colorHex = null)
    }
    // Reversed, so the last record in the list sits just above the base layer.
    logged.asReversed().forEach { record ->
        cumulativeMl += record.amountMl
        // The record's own colour wins, then its beverage's; a colour that is not #RRGGBB becomes
        // null, which falls back to the default fill.
        val color = validColor(record.colorHex)
            ?: validColor(record.beverageId?.let(beverageColors::get))
        result += WaterGlassLayer(endFraction = cumulativeMl.toFloat() / total, colorHex = color)
    }
    return result
}

private fun validColor(value: String?): String? {
    return value?.trim()?.takeIf { it.matches(waterColorHex) }
}
