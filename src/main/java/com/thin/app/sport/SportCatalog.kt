/*
 * Holds the sport areas, moves and daily types, and picks which moves to show for a chosen area.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportCatalog(
    val areas: List<SportArea>,
    val moves: List<SportMove>,
    @SerializedName("daily_types") val dailyTypes: List<SportDailyType>
) {
    /**
     * Falls back from the selected id, to the isAll area, to the first area. It is null only when
     * areas is empty.
     */
    fun resolveAreaId(selectedId: String?): String? =
        areas.firstOrNull { it.id == selectedId }?.id
            ?: areas.firstOrNull { it.isAll }?.id
            ?: areas.firstOrNull()?.id

    /**
     * An unknown or null id returns every move, as does an isAll area. Otherwise only moves whose
     * areaIds contain the id are kept.
     */
    fun movesForArea(areaId: String?): List<SportMove> {
        val area = areas.firstOrNull { it.id == areaId } ?: return moves
        return if (area.isAll) moves else moves.filter { area.id in it.areaIds }
    }
}
