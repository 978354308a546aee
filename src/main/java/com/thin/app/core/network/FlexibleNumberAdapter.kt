/*
 * Lenient JSON number readers: JSON null, objects, arrays and booleans give null.
 */
package com.thin.app.core.network

import com.google.gson.JsonElement
import kotlin.math.roundToInt

/** Reads a number or a numeric string; blank or non-numeric values yield null. */
fun JsonElement?.toFlexibleDouble(): Double? {
    if (this == null || isJsonNull || !isJsonPrimitive) return null
    val primitive = asJsonPrimitive
    return when {
        primitive.isNumber -> primitive.asDouble
        // Strings are trimmed first, so " 12.5 " gives 12.5 and "abc" gives null.
        primitive.isString -> primitive.asString.trim().takeIf { it.isNotEmpty() }?.toDoubleOrNull()
        else -> null
    }
}

/**
 * Rounds half up, so 2.5 gives 3.
 */
fun JsonElement?.toFlexibleInt(): Int? = toFlexibleDouble()?.roundToInt()
