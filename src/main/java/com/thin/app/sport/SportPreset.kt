/*
 * Summary of one preset for listing, with display text, length in days, minutes per session and an
 * optional cover URL.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportPreset(
    val id: String,
    val title: String,
    val subtitle: String,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("minutes_per_session") val minutesPerSession: Int,
    @SerializedName("cover_url") val coverUrl: String?,
    val theme: String,
)
