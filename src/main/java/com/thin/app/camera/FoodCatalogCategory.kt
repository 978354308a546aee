/*
 * Builds a catalog category from loosely shaped JSON and returns null when the type or the name is
 * blank.
 */
package com.thin.app.camera

import com.google.gson.JsonObject

data class FoodCatalogCategory(
    val id: String,
    val type: String,
    val name: String,
    val sortOrder: Int,
) {
    companion object {
        fun fromJson(raw: JsonObject): FoodCatalogCategory? {
            val type = raw.text("type", "code", "id")
            val name = raw.text("name")
            if (type.isBlank() || name.isBlank()) {
                return null
            }
            return FoodCatalogCategory(
                id = raw.text("id").ifBlank { type },
                type = type,
                name = name,
                sortOrder = raw.number("sort_order", "weigh")?.toInt() ?: 0,
            )
        }
    }
}
