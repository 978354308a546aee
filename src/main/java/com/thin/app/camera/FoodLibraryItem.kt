/*
 * Turns loose library JSON into a typed entry. fromJson copies the raw object, normalises its
 * "date" field, and deserialises the copy into the food payload with Gson. The library-level
 * fields are read from the original object through lenient helpers that try several key spellings
 * in order. The portion helpers use unitGrams and the unit label to turn a gram weight into a
 * label, and toUiState hands off to the payload's own converter.
 */
package com.thin.app.camera

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

data class FoodLibraryItem(
    val id: Int,
    val food: RecognizeFoodPayload,
    val categoryCode: String = "",
    val categoryName: String = "",
    val portionLabel: String = "",
    val portionAmount: Double = 0.0,
    val portionUnitCode: String = "",
    val portionUnitLabel: String = "",
    val unitGrams: Double = 0.0,
    val isFavorite: Boolean = false,
    val favoriteId: Int = 0
) {
    companion object {
        fun fromJson(raw: JsonObject): FoodLibraryItem {
            // The deep copy means removing and re-adding "date" never changes the caller's object;
            // Gson reads the copy, while every other field is read from raw.
            val copy = raw.deepCopy()
            // The payload only keeps "date" when it parses as a number
            val timestamp = copy.get("date")
                ?.takeUnless { it.isJsonNull }
                ?.asString
                ?.toDoubleOrNull()
            // The old value is always removed, so a null or non-numeric date never reaches Gson;
            // for example "12.5" is re-added as 12.5, and "abc" is dropped.
            copy.remove("date")
            if (timestamp != null) {
                copy.addProperty("date", timestamp)
            }
            // A nested category object is only consulted when the flat keys are blank; a plain
            // string "category" is picked up as the name instead.
            val categoryObj = raw.get("category")?.takeIf { it.isJsonObject }?.asJsonObject
            return FoodLibraryItem(
                id = raw.get("id")?.asInt ?: 0,
                food = Gson().fromJson(copy, RecognizeFoodPayload::class.java),
                categoryCode = raw.stringOf("category_code", "categoryCode")
                    .ifBlank { categoryObj?.stringOf("code").orEmpty() },
                categoryName = raw.stringOf("category_name", "categoryName", "category")
                    .ifBlank { categoryObj?.stringOf("name").orEmpty() },
                portionLabel = raw.stringOf("portion_label", "portionLabel"),
                portionAmount = raw.doubleOf("default_portion", "portionAmount"),
                portionUnitCode = raw.stringOf("unit", "unit_code", "portionUnitCode"),
                portionUnitLabel = raw.stringOf("unit_label", "portionUnitLabel"),
                unitGrams = raw.doubleOf("unit_grams", "unitGrams"),
                isFavorite = raw.booleanOf("is_favorite", "isFavorite"),
                favoriteId = raw.intOf("favorite_id", "favoriteId", "library_id", "libraryId")
            )
        }

        /**
         * Returns the trimmed value of the first key holding a non-blank string primitive, or ""
         * if none does; numbers and booleans are skipped.
         */
        private fun JsonObject.stringOf(vararg keys: String): String {
            for (key in keys) {
                val value = get(key)
                if (value != null && value.isJsonPrimitive && value.asJsonPrimitive.isString) {
                    val text = value.asString.trim()
                    if (text.isNotBlank()) return text
                }
            }
            return ""
        }

        /**
         * Both numeric and string primitives qualify because asString renders either form, so
         * "2.5" and 2.5 both give 2.5; 0.0 is returned when no key parses.
         */
        private fun JsonObject.doubleOf(vararg keys: String): Double {
            for (key in keys) {
                val value = get(key)
                if (value != null && value.isJsonPrimitive) {
                    val number = value.asString.toDoubleOrNull()
                    if (number != null) return number
                }
            }
            return 0.0
        }

        private fun JsonObject.intOf(vararg keys: String): Int {
            for (key in keys) {
                val value = get(key)
                if (value != null && value.isJsonPrimitive) {
                    // A value such as "3.0" fails toIntOrNull, so the search moves on to the next
                    // key.
                    val number = value.asString.toIntOrNull()
                    if (number != null) return number
                }
            }
            return 0
        }

        private fun JsonObject.booleanOf(vararg keys: String): Boolean {
            for (key in keys) {
                val value = get(key)
                if (value != null && value.isJsonPrimitive) {
                    // Unrecognised text such as "maybe" does not end the search; the next key is
                    // tried, and the default is false.
                    when (value.asString.lowercase(Locale.ROOT)) {
                        "true", "1", "yes" -> return true
                        "false", "0", "no" -> return false
                    }
                }
            }
            return false
        }
    }

    /**
     * This is true only when grams per unit is known and the unit label is something other than
     * "克".
     */
    fun hasIndependentPortionUnit(): Boolean =
        unitGrams > 0.0 && portionUnitLabel.isNotBlank() && portionUnitLabel != "克"

    fun portionLabelFor(grams: Double): String {
        return if (unitGrams > 0.0 && portionUnitLabel.isNotBlank()) {
            // For example, 150 g with unitGrams 100 gives 1.50, which becomes "1.5"; 2000 g gives
            // 20, which stripTrailingZeros turns into 2E+1, but toPlainString still prints "20".
            val portion = BigDecimal.valueOf(grams / unitGrams)
                .setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString()
            "$portion$portionUnitLabel"
        } else {
            // Without a gram-based unit, the fixed label is used, or "1份" when that label is
            // blank.
            portionLabel.ifBlank { "1份" }
        }
    }

    fun toUiState(): FoodRecognizeUiState {
        // Null image fields in the payload become empty strings.
        return food.toUiState(
            uploadedOriginalUrl = food.originalImageUrl.orEmpty(),
            uploadedOutlinedUrl = food.image.orEmpty()
        )
    }
}
