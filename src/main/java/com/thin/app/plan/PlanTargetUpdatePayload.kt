/*
 * Gson request body for updating plan targets under snake_case names; every field defaults to
 * null, so callers set only the targets they change.
 */
package com.thin.app.plan

import com.google.gson.annotations.SerializedName

data class PlanTargetUpdatePayload(
    @SerializedName("calorie_target")
    val calorieTarget: Int? = null,
    @SerializedName("water_target")
    val waterTarget: Int? = null,
    @SerializedName("consume_target")
    val consumeTarget: Int? = null,
    @SerializedName("step_target")
    val stepTarget: Int? = null,
)
