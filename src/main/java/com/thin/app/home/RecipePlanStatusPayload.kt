/*
 * Plan status reply: a has_plan flag plus an optional plan and recipe snapshot, both null by
 * default.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipePlanStatusPayload(
    @SerializedName("has_plan") val hasPlan: Boolean = false,
    val plan: RecipePlanPayload? = null,
    val snapshot: CustomRecipePayload? = null
)
