/*
 * Gson deserializer for nullable Double fields. It delegates to toFlexibleDouble, so numbers and
 * numeric strings both parse and anything else becomes null.
 */
package com.thin.app.core.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class FlexibleDoubleAdapter : JsonDeserializer<Double?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Double? = json.toFlexibleDouble()
}
