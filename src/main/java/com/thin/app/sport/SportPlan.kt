/*
 * Holds a workout plan's sets and timing settings, and round-trips it to JSON through Gson under
 * the snake_case names given by the annotations. encode and decode are the two directions of that
 * round trip. write turns the plan into a SportPlanWrite payload.
 */
package com.thin.app.sport

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SportPlan(
    val items: List<SportSet>,
    @SerializedName("warm_up_seconds") val warmUpSeconds: Int,
    @SerializedName("warm_up_duration_seconds") val warmUpDurationSeconds: Int,
    @SerializedName("set_rest_seconds") val setRestSeconds: Int,
    @SerializedName("move_rest_seconds") val moveRestSeconds: Int,
    // Optional weight for the whole plan; may be null.
    @SerializedName("weight_kg") val weightKg: Double?,
    val revision: Long,
) {
    fun encode(): String {
        return Gson().toJson(this)
    }

    /**
     * Converts each set through its own write() and carries revision over as baseRevision;
     * weightKg has no field in the payload and is dropped.
     */
    fun write(): SportPlanWrite {
        return SportPlanWrite(
            baseRevision = revision,
            items = items.map { it.write() },
            warmUpSeconds = warmUpSeconds,
            warmUpDurationSeconds = warmUpDurationSeconds,
            setRestSeconds = setRestSeconds,
            moveRestSeconds = moveRestSeconds,
        )
    }

    companion object {
        fun decode(
            value: String?,
        ): SportPlan? {
            if (value === null) {
                return null
            }
            // An exception from malformed JSON is caught here, so decode returns null rather than
            // throwing.
            val decoded: Result<SportPlan?> = runCatching {
                Gson().fromJson(value, SportPlan::class.java)
            }
            return decoded.getOrNull()
        }
    }
}
