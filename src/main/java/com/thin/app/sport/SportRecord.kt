/*
 * Describes one logged workout and its list of SportRecordMove entries; SerializedName maps the
 * snake_case JSON keys onto the camelCase properties.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

/**
 * weightKg and kcal are nullable, so a record may lack either value.
 */
data class SportRecord(
    val id: String,
    val title: String,
    @SerializedName("started_at") val startedAt: Long,
    @SerializedName("duration_seconds") val durationSeconds: Int,
    @SerializedName("weight_kg") val weightKg: Double?,
    val kcal: Double?,
    val items: List<SportRecordMove>,
    val type: String? = null,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("completed_count") val completedCount: Int? = null,
    @SerializedName("kcal_source") val kcalSource: String? = null,
)
