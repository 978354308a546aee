package com.thin.app.takeaway

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.cos
import kotlin.math.sin

/** The rep counters' joint-angle thresholds, on side-view squat frames 50 ms apart. */
class RepCounterTest {
    private val knee = BodyPoint(0.5f, 0.65f, 0.9f)
    private val ankle = BodyPoint(0.5f, 0.85f, 0.9f)

    /** Left-side landmarks with the knee bent to [kneeAngle] degrees (180 = standing straight). */
    private fun pose(kneeAngle: Double): Map<Int, BodyPoint> {
        val radians = Math.toRadians(kneeAngle)
        val hip = BodyPoint((0.5 + 0.2 * sin(radians)).toFloat(), (0.65 + 0.2 * cos(radians)).toFloat(), 0.9f)
        return mapOf(11 to BodyPoint(hip.x - 0.05f, hip.y - 0.25f, 0.9f), 23 to hip, 25 to knee, 27 to ankle)
    }

    private fun squats(counter: ExerciseCounter, bottomAngle: Double, times: Int): Int {
        var now = 0L
        fun hold(angle: Double) = repeat(10) { counter.update(pose(angle), now); now += 50 }
        hold(180.0)
        repeat(times) {
            hold(bottomAngle)
            hold(180.0)
        }
        return counter.count
    }

    @Test
    fun jointAngleIsMeasuredAtTheMiddlePoint() {
        assertEquals(90.0, jointAngle(BodyPoint(1f, 0f, 1f), BodyPoint(0f, 0f, 1f), BodyPoint(0f, 1f, 1f)), 1e-6)
        assertEquals(180.0, jointAngle(BodyPoint(0f, -1f, 1f), BodyPoint(0f, 0f, 1f), BodyPoint(0f, 1f, 1f)), 1e-6)
    }

    @Test
    fun squatCountsOnlyBelowTheActiveAngleAndStopsAtTheTarget() {
        assertEquals(3, squats(ExerciseCounter(0, 10), 100.0, 3))
        // 110 degrees is neither standing (160+) nor deep enough (105 or less).
        assertEquals(0, squats(ExerciseCounter(0, 10), 110.0, 3))
        assertEquals(10, squats(ExerciseCounter(0, 10), 90.0, 12))
    }
}
