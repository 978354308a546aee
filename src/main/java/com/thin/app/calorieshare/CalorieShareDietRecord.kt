/*
 * One logged food entry as Gson reads it. The snake_case keys map through SerializedName, while
 * date, createtime and kcal keep their own names, and absent fields default to empty strings or
 * zero.
 */
package com.thin.app.calorieshare

import com.google.gson.annotations.SerializedName

data class CalorieShareDietRecord(
    @SerializedName("record_id") val recordId: String = "",
    @SerializedName("record_time") val recordTime: String = "",
    val date: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    val createtime: String = "",
    @SerializedName("food_name") val foodName: String = "",
    val kcal: Int = 0,
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("sticker_url") val stickerUrl: String = ""
) {
    /**
     * The photo is preferred and the sticker is the fallback; null when both are blank.
     */
    fun displayImageUrl(): String? = imageUrl.ifBlank { stickerUrl }.takeIf { it.isNotBlank() }
}
