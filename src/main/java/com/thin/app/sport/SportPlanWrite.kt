/*
 * Payload built by SportPlan.write(), holding the converted sets and the plan's timing settings.
 * baseRevision comes from the plan's revision, and Gson writes the fields under snake_case keys.
 */
package com.thin.app.sport

import com.google.gson.annotations.SerializedName

data class SportPlanWrite(
    @SerializedName("base_revision") val baseRevision: Long,
    val items: List<SportSetWrite>,
    @SerializedName("warm_up_seconds") val warmUpSeconds: Int,
    @SerializedName("warm_up_duration_seconds") val warmUpDurationSeconds: Int,
    @SerializedName("set_rest_seconds") val setRestSeconds: Int,
    @SerializedName("move_rest_seconds") val moveRestSeconds: Int,
)
