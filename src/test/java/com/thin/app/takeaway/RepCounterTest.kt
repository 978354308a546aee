package com.thin.app.takeaway

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** The rep counters' thresholds, on held poses of frames 50 ms apart. */
class RepCounterTest {
    private val knee = BodyPoint(0.5f, 0.65f, 0.9f)
    private val ankle = BodyPoint(0.5f, 0.85f, 0.9f)

    /** Left-side landmarks with the knee bent to [kneeAngle] degrees (180 = standing straight). */
    private fun pose(kneeAngle: Double): Map<Int, BodyPoint> {
        val radians = Math.toRadians(kneeAngle)
        val hip = BodyPoint((0.5 + 0.2 * sin(radians)).toFloat(), (0.65 + 0.2 * cos(radians)).toFloat(), 0.9f)
        return mapOf(11 to BodyPoint(hip.x - 0.05f, hip.y - 0.25f, 0.9f), 23 to hip, 25 to knee, 27 to ankle)
    }

    private fun squats(counter: ExerciseCounter, bottomAngle: Double, times: Int) = reps(counter, pose(180.0), times) { pose(bottomAngle) }

    /** Holds [rest] for 500 ms, then [times] times the [active] pose of that rep and [rest] again, in a [size]-pixel square image. */
    private fun reps(counter: ExerciseCounter, rest: Map<Int, BodyPoint>, times: Int, size: Float = 1f, active: (Int) -> Map<Int, BodyPoint>): Int {
        var now = 0L
        fun hold(points: Map<Int, BodyPoint>) = repeat(10) { counter.update(points, now, size, size); now += 50 }
        hold(rest)
        repeat(times) {
            hold(active(it))
            hold(rest)
        }
        return counter.count
    }

    private fun points(vararg xy: Pair<Int, Pair<Double, Double>>) = xy.associate { (i, p) -> i to BodyPoint(p.first.toFloat(), p.second.toFloat(), 0.9f) }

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

    @Test
    fun jumpingJackHighKneesAndPushUpCountOnlyPastTheirThresholds() {
        // Jumping jack, front view: hands over the head and feet wider than 1.5 shoulder spans open it.
        val stand = points(11 to (.4 to .3), 12 to (.6 to .3), 23 to (.42 to .55), 24 to (.58 to .55), 15 to (.35 to .55), 16 to (.65 to .55), 27 to (.45 to .9), 28 to (.55 to .9))
        fun jack(feet: Double) = stand + points(15 to (.3 to .1), 16 to (.7 to .1), 27 to (.5 - feet / 2 to .9), 28 to (.5 + feet / 2 to .9))
        assertEquals(3, reps(ExerciseCounter(1, 10), stand, 3) { jack(.4) })
        assertEquals(0, reps(ExerciseCounter(1, 10), stand, 3) { jack(.26) })

        // High knees: the thigh level with the hip and the knee bent under 110 degrees, legs in turn.
        val upright = points(11 to (.4 to .25), 12 to (.55 to .25), 23 to (.4 to .5), 24 to (.55 to .5), 25 to (.4 to .7), 26 to (.55 to .7), 27 to (.4 to .9), 28 to (.55 to .9))
        fun knee(side: Int, angle: Double): Map<Int, BodyPoint> {
            val hipX = if (side == 0) .4 else .55
            val radians = Math.toRadians(angle)
            return upright + points(25 + side to (hipX + .2 to .5), 27 + side to (hipX + .2 - .2 * cos(radians) to .5 + .2 * sin(radians)))
        }
        assertEquals(3, reps(ExerciseCounter(2, 10), upright, 3) { knee(it % 2, 90.0) })
        assertEquals(0, reps(ExerciseCounter(2, 10), upright, 3) { knee(it % 2, 130.0) })
        // The same leg twice counts once.
        assertEquals(1, reps(ExerciseCounter(2, 10), upright, 2) { knee(0, 90.0) })

        // Push-up, side view in a 1000-pixel image: feet fixed, hands under the shoulders, the elbow bent to the angle.
        fun plank(elbowAngle: Double): Map<Int, BodyPoint> {
            val half = Math.toRadians(elbowAngle / 2)
            val arm = .2 * sin(half)
            val shoulderX = .9 - sqrt(.36 - arm * arm)
            val shoulderY = .6 - arm
            val elbowX = shoulderX + .1 * cos(half)
            return listOf(0, 1).flatMap { side ->
                points(11 + side to (shoulderX to shoulderY), 13 + side to (elbowX to shoulderY + arm / 2), 15 + side to (shoulderX to .6),
                    23 + side to ((shoulderX + .9) / 2 to (shoulderY + .6) / 2), 25 + side to ((shoulderX + 2.7) / 4 to (shoulderY + 1.8) / 4), 27 + side to (.9 to .6)).toList()
            }.associate { (i, p) -> i to BodyPoint(p.x * 1000, p.y * 1000, p.confidence) }
        }
        assertEquals(3, reps(ExerciseCounter(3, 10), plank(180.0), 3, 1000f) { plank(60.0) })
        assertEquals(2, reps(ExerciseCounter(3, 10), plank(180.0), 2, 1000f) { plank(90.0) })
        // 135 degrees is neither the bottom (130 or less) nor the top (140 or more).
        assertEquals(0, reps(ExerciseCounter(3, 10), plank(180.0), 3, 1000f) { plank(135.0) })
        assertEquals(0, reps(ExerciseCounter(3, 10), plank(135.0), 3, 1000f) { plank(60.0) })
    }
}
