/*
 * Gson deserializer for nullable Int fields. It parses through toFlexibleDouble and then rounds,
 * so "3.6" becomes 4 and blank or non-numeric input becomes null.
 */
package com.thin.app.core.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import kotlin.math.roundToInt

internal class FlexibleIntAdapter : JsonDeserializer<Int?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Int? = json.toFlexibleDouble()?.roundToInt()
}
