/*
 * Smooths tracked body points per id across frames so the skeleton overlay moves steadily. update
 * filters each point, takes a per-axis median of its last samples, eases the shown position toward
 * it according to elapsed time, and drops ids not seen within HOLD_MS. snapshot reports the
 * surviving points with a confidence that fades by age.
 */
package com.thin.app.takeaway

import kotlin.math.exp

class PoseDisplaySmoother {
    private data class Tracked(val point: BodyPoint, val seenAt: Long, val samples: List<BodyPoint>)
    private val tracked = linkedMapOf<Int, Tracked>()
    fun clear() = tracked.clear()
    fun update(points: Map<Int, BodyPoint>, now: Long) {
        points.forEach { (id, incoming) ->
            val current = tracked[id]?.takeIf { now - it.seenAt < HOLD_MS }
            // A new or expired track needs confidence 0.6 to start, while a live track keeps
            // updating down to 0.35; non-finite coordinates are always rejected.
            if (!incoming.x.isFinite() || !incoming.y.isFinite() || incoming.confidence < if (current == null) 0.6f else 0.35f) return@forEach
            // Median over the last few samples, then exponential smoothing toward it based on elapsed time.
            val samples = if (current == null) listOf(incoming, incoming) else (current.samples + incoming).takeLast(3)
            val median = incoming.copy(x = samples.map { it.x }.sorted()[samples.size / 2], y = samples.map { it.y }.sorted()[samples.size / 2])
            // For example, 33 ms since the last accepted sample gives alpha about 0.24, and 120 ms
            // gives about 0.63; the gap is at least 1 ms so alpha stays above zero.
            val alpha = if (current == null) 1f else (1.0 - exp(-(now - current.seenAt).coerceAtLeast(1).toDouble() / TIME_CONSTANT_MS)).toFloat()
            val accepted = if (current == null) median else incoming.copy(
                x = current.point.x + (median.x - current.point.x) * alpha,
                y = current.point.y + (median.y - current.point.y) * alpha,
            )
            tracked[id] = Tracked(accepted, now, samples)
        }
        /**
         * Eviction runs after the new points are applied, so ids missing from this frame survive
         * until 300 ms have passed.
         */
        tracked.entries.removeAll { now - it.value.seenAt >= HOLD_MS }
    }
    // Points keep full confidence for 150 ms, then fade out until HOLD_MS.
    fun snapshot(now: Long): Map<Int, BodyPoint> = tracked.mapNotNull { (id, value) ->
        val age = (now - value.seenAt).coerceAtLeast(0)
        // For example, age 225 gives confidence (300 - 225) / 150 = 0.5.
        if (age >= HOLD_MS) null else id to value.point.copy(confidence = if (age <= 150) 1f else (HOLD_MS - age) / 150f)
    }.toMap()
    companion object { private const val HOLD_MS = 300L; private const val TIME_CONSTANT_MS = 120.0 }
}
