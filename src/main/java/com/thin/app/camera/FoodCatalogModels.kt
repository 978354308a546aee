/*
 * Turns one food catalog entry, given as a Gson JsonObject, into a FoodLibraryItem. Small helpers
 * read each field leniently: they try several alternative keys and accept a value written as a
 * string or as a number. An entry that has default_quantity or unit_options is treated as counted
 * in units, with a gram weight per unit. Any other entry is read as per-100 g nutrition scaled to
 * its default portion. listOfObjects pulls the object rows out of a response so each row can be
 * passed to foodCatalogItemFromJson.
 */
package com.thin.app.camera

import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * Returns null when id is missing or not numeric, or when name is blank; every other missing field
 * falls back to a default.
 */
fun foodCatalogItemFromJson(raw: JsonObject, categoryType: String): FoodLibraryItem? {
    val id = raw.number("id")?.toInt() ?: return null
    val name = raw.text("name")
    if (name.isBlank()) return null

    // Selects the unit-based layout over the per-100 g one, and this choice decides how quantity,
    // grams and the nutrient scaling are worked out below.
    val usesQuantityFields = raw.has("default_quantity") || raw.has("unit_options")
    val defaultQuantity = if (usesQuantityFields) {
        raw.number("default_quantity", "origin_quantity")?.takeIf { it > 0.0 } ?: 1.0
    } else {
        raw.number("default_portion")?.takeIf { it > 0.0 } ?: 100.0
    }

    val unitCode = if (usesQuantityFields) {
        raw.text("default_unit_code", "origin_unit_code", "unit").ifBlank { "g" }
    } else {
        raw.text("unit").ifBlank { "g" }
    }

    val unitOptions = raw.getAsJsonArray("unit_options")
        ?.mapNotNull { element -> element.takeIf { it.isJsonObject }?.asJsonObject }
        .orEmpty()
    // Matches a unit option whose code equals the resolved unitCode; this is null when nothing
    // matches.
    val selectedUnit = unitOptions.firstOrNull { option -> option.text("code") == unitCode }
    // Grams per unit come from the matched option, then from unit_grams, then 1.0 for "g", and
    // otherwise 0.0; a "piece" with neither source gives 0.0.
    val gramsPerUnit = selectedUnit?.number("grams_per_unit")?.takeIf { it > 0.0 }
        ?: raw.number("unit_grams")?.takeIf { it > 0.0 }
        ?: if (unitCode == "g") 1.0 else 0.0

    // For example, 2 units at 50 g each gives 100. weight_g counts only in unit mode, and a zero
    // product, as with unknown unit grams, falls back to 100.
    val grams = raw.number("weight_g")?.takeIf { usesQuantityFields && it > 0.0 }
        ?: (defaultQuantity * gramsPerUnit).takeIf { it > 0.0 }
        ?: 100.0
    val originGrams = raw.number("origin_weight_g")?.takeIf { usesQuantityFields && it > 0.0 }
        ?: if (usesQuantityFields) grams else 100.0

    val unitName = selectedUnit?.text("name").orEmpty().ifBlank {
        raw.text("unit_label", "unit_name")
    }.ifBlank { unitCode.unitLabel() }
    // In unit mode the nutrients are used as given. Otherwise they are per 100 g: default_portion
    // 150 in "g" gives grams 150 and quantity 1.5, so 200 calories become 300.
    val quantity = if (usesQuantityFields) 1.0 else grams / 100.0
    val calories = raw.number("calories") ?: 0.0
    val carbohydrates = raw.number("carbs", "carbohydrates") ?: 0.0
    val protein = raw.number("protein") ?: 0.0
    val fat = raw.number("fat") ?: 0.0
    val fiber = raw.number("fiber") ?: 0.0
    val imageUrl = raw.text("image", "image_url")
    val originalImageUrl = raw.text("original_image_url")

    return FoodLibraryItem(
        id = id,
        food = RecognizeFoodPayload(
            weightG = grams,
            originWeightG = originGrams,
            originCalories = raw.number("origin_calories") ?: calories,
            originCarbohydrates = raw.number("origin_carbohydrates") ?: carbohydrates,
            originProtein = raw.number("origin_protein") ?: protein,
            originFat = raw.number("origin_fat") ?: fat,
            originFiber = raw.number("origin_fiber") ?: fiber,
            name = name,
            calories = calories * quantity,
            carbohydrates = carbohydrates * quantity,
            protein = protein * quantity,
            fat = fat * quantity,
            fiber = fiber * quantity,
            image = imageUrl,
            originalImageUrl = originalImageUrl,
            portionPercent = raw.number("portion_percent")?.toInt() ?: 100
        ),
        categoryCode = raw.text("category_code", "category_type").ifBlank { categoryType },
        categoryName = raw.text("category_name"),
        portionLabel = raw.text("portion").ifBlank { defaultQuantity.formatPortion() + unitName },
        isFavorite = raw.boolField("is_favorite", "isFavorite"),
        favoriteId = raw.number("favorite_record_id", "favorite_id", "favoriteId", "library_id", "libraryId")?.toInt() ?: 0,
        portionAmount = defaultQuantity,
        portionUnitCode = unitCode,
        portionUnitLabel = unitName,
        unitGrams = gramsPerUnit
    )
}

fun JsonObject.listOfObjects(): List<JsonObject> {
    // Prefers the "list" array over "items" and drops any element that is not an object.
    val rawArray = getAsJsonArray("list") ?: getAsJsonArray("items") ?: return emptyList()
    return rawArray.mapNotNull { element -> element.takeIf { it.isJsonObject }?.asJsonObject }
}

/**
 * Returns the first key whose primitive value is non-blank after trimming, and "" when no key
 * qualifies.
 */
internal fun JsonObject.text(vararg keys: String): String = keys.firstNotNullOfOrNull { key ->
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotBlank() }
}.orEmpty()

/**
 * Returns the first key whose primitive value parses as a Double; values that do not parse are
 * skipped.
 */
internal fun JsonObject.number(vararg keys: String): Double? = keys.firstNotNullOfOrNull { key ->
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
}

// 取第一个能识别为布尔值的字段，都无法识别时为 false。
private fun JsonObject.boolField(vararg keys: String): Boolean = keys.firstNotNullOfOrNull { key ->
    when (get(key)?.takeIf { it.isJsonPrimitive }?.asString?.lowercase()) {
        "1", "true", "yes" -> true
        "0", "false", "no" -> false
        else -> null
    }
} ?: false

/**
 * Drops trailing zeros, so 2.0 becomes "2" and 1.50 becomes "1.5", which builds a portion text
 * such as "2碗".
 */
private fun Double.formatPortion(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

/**
 * Unknown codes are returned unchanged and serve as their own label.
 */
private fun String.unitLabel(): String = when (this) {
    "bottle" -> "瓶"
    "clove" -> "瓣"
    "piece" -> "个"
    "grain" -> "颗"
    "segment" -> "段"
    "chunk" -> "块"
    "root" -> "根"
    "hand" -> "把"
    "flower" -> "朵"
    "ring" -> "圈"
    "slice" -> "片"
    "zhi" -> "只"
    "plate" -> "盘"
    "bowl" -> "碗"
    "cup" -> "杯"
    "portion" -> "份"
    "box" -> "盒"
    "spoon" -> "勺"
    "g" -> "克"
    else -> this
}
