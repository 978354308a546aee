/*
 * Full move detail pairing a SportMove with media URLs, steps, muscle lists, equipment and MET,
 * read only through a custom deserializer.
 */
package com.thin.app.sport

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Deserialization goes through SportMoveDetailDeserializer, so these SerializedName keys matter
 * only when serializing.
 */
@JsonAdapter(SportMoveDetailDeserializer::class)
data class SportMoveDetail(
    val move: SportMove,
    @SerializedName("gif_url") val gifUrl: String?,
    val steps: List<String>,
    @SerializedName("muscle_front_url") val muscleFrontUrl: String?,
    @SerializedName("muscle_back_url") val muscleBackUrl: String?,
    @SerializedName("primary_muscles") val primaryMuscles: List<String>,
    @SerializedName("secondary_muscles") val secondaryMuscles: List<String>,
    @SerializedName("body_parts") val bodyParts: List<String>,
    val equipment: List<String>,
    val met: Double?
)
