/*
 * Builds SportMoveDetail from JSON whose required "move" object supplies the SportMove, while
 * every other field is read from that object or, failing that, from the top level.
 */
package com.thin.app.sport

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class SportMoveDetailDeserializer : JsonDeserializer<SportMoveDetail> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): SportMoveDetail {
        val root = json.asJsonObject
        // A missing or non-object "move" fails the whole parse with JsonParseException.
        val obj = root.get("move")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw JsonParseException("缺少动作详情的 move 对象")

        // Looks the key up in the move object first, then at the top level.
        fun <T> field(key: String, type: Class<T>): T? {
            // An explicit JSON null in the move object is a present element, so it yields null
            // instead of falling through to the top-level value.
            val el = obj.get(key) ?: root.get(key) ?: return null
            return context.deserialize(el, type)
        }

        // Elements are read as nullable strings and nulls dropped, so ["a", null] becomes ["a"];
        // an absent key gives an empty list.
        fun strings(key: String): List<String> =
            field(key, Array<String?>::class.java)?.filterNotNull() ?: emptyList()

        return SportMoveDetail(
            move = context.deserialize(obj, SportMove::class.java),
            gifUrl = field("gif_url", String::class.java),
            steps = strings("steps"),
            muscleFrontUrl = field("muscle_front_url", String::class.java),
            muscleBackUrl = field("muscle_back_url", String::class.java),
            primaryMuscles = strings("primary_muscles"),
            secondaryMuscles = strings("secondary_muscles"),
            bodyParts = strings("body_parts"),
            equipment = strings("equipment"),
            met = field("met", Double::class.javaObjectType)
        )
    }
}
