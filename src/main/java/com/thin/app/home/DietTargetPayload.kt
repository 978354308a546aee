/*
 * Holds water, consume and step targets read from snake_case keys; each stays null when its key is
 * absent.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class DietTargetPayload(
    @SerializedName("water_target")
    val waterTarget: Double? = null,
    @SerializedName("consume_target")
    val consumeTarget: Double? = null,
    @SerializedName("step_target")
    val stepTarget: Double? = null,
)
