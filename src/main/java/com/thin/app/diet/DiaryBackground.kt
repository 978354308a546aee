/*
 * Gson-parsed diary background with snake_case image and optional video links.
 */
package com.thin.app.diet

import com.google.gson.annotations.SerializedName

data class DiaryBackground(
    val id: Int,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("video_url") val videoUrl: String? = null,
)
