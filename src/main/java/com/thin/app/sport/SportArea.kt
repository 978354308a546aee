/*
 * Describes one selectable body area; isAll is read from the JSON key "is_all".
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportArea(
    val id: String,
    val title: String,
    @SerializedName("is_all") val isAll: Boolean = false
)
