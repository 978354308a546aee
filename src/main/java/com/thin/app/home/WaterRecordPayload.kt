/*
 * Gson fills one water-intake record from JSON into nullable fields, so any key the JSON lacks
 * stays null.
 */
package com.thin.app.home

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class WaterRecordPayload(
    val id: JsonElement? = null,
    val amount: JsonElement? = null,
    val name: String? = null,
    val type: String? = null,
    val date: String? = null,
    @SerializedName("quick_type") val quickType: String? = null,
    @SerializedName("record_date") val recordDate: String? = null,
    @SerializedName("record_time") val recordTime: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("beverage_id") val beverageId: String? = null,
    @SerializedName("beverage_name") val beverageName: String? = null,
    @SerializedName("beverage_icon_url") val beverageIconUrl: String? = null,
    @SerializedName("beverage_color_hex") val beverageColorHex: String? = null,
)
