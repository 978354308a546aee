/*
 * Models one user's instance of a fasting plan, read from JSON through Gson field names, and
 * derives its timeline from start times plus the plan's durations. Timestamps are added directly
 * to fastingSeconds and eatingSeconds, so they must share that unit. The derived getters feed
 * phase, and the merge helpers return copies that keep those inputs consistent instead of
 * mutating.
 */
package com.thin.app.fasting

import com.google.gson.annotations.SerializedName

data class FastingMyPlan(
    @SerializedName("plan_instance_id") val instanceId: String,
    val plan: FastingPlan,
    @SerializedName("planned_start_at") val plannedStart: Long,
    @SerializedName("actual_start_at") val actualStart: Long?,
    @SerializedName("auto_start") val autoStart: Boolean,
    @SerializedName("eating_started_at") val eatingStart: Long?
) {
    val start: Long get() = actualStart ?: plannedStart
    val end: Long get() = start + plan.fastingSeconds
    /**
     * A zero or negative eatingStart counts as no eating window, so this is null.
     */
    val eatingEnd: Long? get() = eatingStart?.takeIf { it > 0 }?.plus(plan.eatingSeconds)
    val fastingWindowStart: Long
        get() {
            val startedEating = eatingStart?.takeIf { it > 0 }
            // With eating begun at 1000 and 28800 eating seconds, a plannedStart of 500 yields
            // 29800, while a plannedStart of 40000 yields 40000.
            return startedEating?.let { restartedAt ->
                plannedStart.takeIf { it >= restartedAt } ?: (restartedAt + plan.eatingSeconds)
            } ?: start
        }

    /**
     * Non-null only for a fast that has started, has no eating window and has reached end.
     */
    fun automaticCompletionAt(now: Long): Long? =
        end.takeIf { actualStart != null && eatingEnd == null && now >= it }

    fun retainActiveStart(startedAt: Long?): FastingMyPlan =
        if (startedAt == null || eatingEnd != null) this else copy(actualStart = startedAt)

    /**
     * Prefers a positive reported time, then an existing positive eatingStart, and falls back to
     * confirmedEnd.
     */
    fun afterFastingEnd(confirmedEnd: Long, reportedEatingStart: Long?): FastingMyPlan =
        copy(
            eatingStart = reportedEatingStart?.takeIf { it > 0 }
                ?: eatingStart?.takeIf { it > 0 }
                ?: confirmedEnd
        )

    /**
     * Keeps the previous eating start only for the same instance, when this copy has none, the
     * previous window is still open, and any actual start predates it.
     */
    fun preserveEatingFrom(previous: FastingMyPlan?, now: Long): FastingMyPlan {
        val carriedEatingStart = previous
            ?.eatingStart
            ?.takeIf { it > 0 }
            ?.takeIf { eatingStart ->
                previous.instanceId == instanceId &&
                    (this.eatingStart ?: 0L) <= 0L &&
                    now < eatingStart + previous.plan.eatingSeconds &&
                    (actualStart == null || actualStart < eatingStart)
            }
            ?: return this
        return copy(eatingStart = carriedEatingStart)
    }

    /**
     * Branch order matters: eating state wins over fasting state, and a started fast wins over the
     * schedule.
     */
    fun phase(now: Long): FastingPhase = when {
        eatingEnd?.let { now < it } == true -> FastingPhase.EATING
        eatingEnd != null -> if (now < fastingWindowStart) FastingPhase.READY else FastingPhase.DUE
        actualStart != null && now >= end -> FastingPhase.OVERTIME
        actualStart != null -> FastingPhase.ACTIVE
        now < plannedStart -> FastingPhase.READY
        autoStart -> FastingPhase.REFRESHING
        else -> FastingPhase.DUE
    }
}
