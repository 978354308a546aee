/*
 * Counts repetitions from a stream of per-frame landmark maps and returns an ExerciseProgress for
 * each frame. Exercises 1 and 3 are handed to their own counters, and this class only mirrors
 * their count. Every other exercise runs the state machine here. It picks a fully valid landmark
 * chain and classifies the frame as rest, active or between, using joint angles and heights scaled
 * by torso length. A classification must hold for 120 ms before the phase moves on. A rep counts
 * when rest returns after a long enough cycle. A gap of more than 800 ms between frames clears the
 * tracking state.
 */
package com.thin.app.takeaway

import kotlin.math.abs
import kotlin.math.hypot

class ExerciseCounter(val exercise: Int, val target: Int, initialCount: Int = 0) {
    /**
     * Clamped into 0..target, so a negative initial count becomes 0; only update changes it
     * afterwards.
     */
    var count = initialCount.coerceIn(0, target)
        private set
    /**
     * When a delegate exists, update returns its result directly and none of the fields below are
     * used.
     */
    private val jumpingJack = if (exercise == 1) JumpingJackCounter(target, count) else null
    private val pushUp = if (exercise == 3) PushUpCounter(target, count) else null
    /**
     * 0 waits for a first stable rest, 1 has seen rest and waits for active, and 2 has seen active
     * and counts on the next stable rest.
     */
    private var phase = 0
    /**
     * The last frame classification and when it began; the phase acts on it only once it has
     * lasted 120 ms.
     */
    private var candidate = ""
    private var candidateSince = 0L
    /**
     * Start time of the current cycle, used to reject reps that are too fast.
     */
    private var cycleStarted = 0L
    private var lastFrame = 0L
    /**
     * raisedLeg is the leg seen active this cycle; lastLeg is the leg of the last counted rep,
     * which cannot count twice in a row.
     */
    private var raisedLeg = ""
    private var lastLeg = ""

    /**
     * lastLeg, cycleStarted and count survive a reset, so leg alternation still holds after
     * tracking is lost; clearing candidate forces a fresh 120 ms wait.
     */
    fun resetTracking() { jumpingJack?.resetTracking(); pushUp?.resetTracking(); phase = 0; candidate = ""; lastFrame = 0; raisedLeg = "" }

    fun update(points: Map<Int, BodyPoint>, now: Long, width: Float = 1f, height: Float = 1f, imageDownX: Float = 0f, imageDownY: Float = 1f): ExerciseProgress {
        if (count >= target) return ExerciseProgress(count, "挑战完成", true)
        jumpingJack?.let {
            val result = it.update(points, now, width, height)
            count = result.count
            return result
        }
        pushUp?.let {
            val result = it.update(points, now, width, height, imageDownX, imageDownY)
            count = result.count
            return result
        }
        // lastFrame 0 marks the first frame. Example: a frame at 1000 followed by one at 1900
        // resets, and the phase restarts at 0.
        if (lastFrame != 0L && now - lastFrame > 800) resetTracking()
        lastFrame = now

        val paired = exercise == 2
        val left = listOf(11, 23, 25, 27) + if (exercise == 3) listOf(13, 15) else emptyList()
        val right = listOf(12, 24, 26, 28) + if (exercise == 3) listOf(14, 16) else emptyList()
        // Paired mode needs both sides, eight indices. Otherwise the code picks whichever side is
        // fully valid with the higher confidence sum, or an empty list if neither is.
        val chain = if (paired) left + right else listOf(left, right).filter { c -> c.all { isValid(points, width, height, it) } }
            .maxWithOrNull(compareBy { c -> c.sumOf { point(points, it).confidence.toDouble() } }) ?: emptyList()

        // Invalid frames reset the phase and report tracked as false.
        if (chain.isEmpty() || !chain.all { isValid(points, width, height, it) }) return resetTracking().let {
            ExerciseProgress(count, "请后退，让全身清晰进入画面", false)
        }

        // Right-side landmarks sit one index above their left-side counterparts.
        val offset = if (chain.contains(11)) 0 else 1
        val shoulder = 11 + offset
        val hip = 23 + offset
        val knee = 25 + offset
        val ankle = 27 + offset
        // Shoulder-to-hip length, floored at 0.03, makes the thresholds scale with body size. For
        // example, a shoulder at y 0.3 over a hip at y 0.5 gives 0.2.
        val scale = hypot(
            point(points, shoulder).x - point(points, hip).x,
            point(points, shoulder).y - point(points, hip).y
        ).coerceAtLeast(0.03f)
        var rest: Boolean
        var active: Boolean
        var hint: String
        var leg = ""

        when (exercise) {
            0 -> {
                val kneeAngle = angle(points, hip, knee, ankle)
                // y grows downward here, so standing means the shoulder is above the hip and the
                // knee above the ankle.
                val standing = point(points, shoulder).y < point(points, hip).y && point(points, knee).y < point(points, ankle).y
                rest = standing && kneeAngle >= 160.0
                // With scale 0.2, the hip may sit at most 0.07 above the knee to count as active.
                active = standing && kneeAngle <= 105.0 && point(points, hip).y >= point(points, knee).y - scale * 0.35f
                hint = if (phase == 2) "起身站直，完成一次深蹲" else "侧身站立，下蹲至大腿接近水平"
            }
            2 -> {
                // Rest needs both knees at least 0.45·scale below their hips.
                rest = point(points, 25).y > point(points, 23).y + scale * 0.45f &&
                        point(points, 26).y > point(points, 24).y + scale * 0.45f
                // One knee must come within 0.18·scale of its hip and bend below 110 while the
                // other knee stays down.
                val leftUp = point(points, 25).y < point(points, 23).y + scale * 0.18f &&
                        angle(points, 23, 25, 27) < 110.0 &&
                        point(points, 26).y > point(points, 24).y + scale * 0.4f
                val rightUp = point(points, 26).y < point(points, 24).y + scale * 0.18f &&
                        angle(points, 24, 26, 28) < 110.0 &&
                        point(points, 25).y > point(points, 23).y + scale * 0.4f
                leg = if (leftUp) "left" else if (rightUp) "right" else ""
                active = leg.isNotEmpty() && leg != lastLeg
                hint = if (phase == 2) "放下抬起的腿，接着换另一侧" else "交替抬腿，膝盖抬到髋部高度"
            }
            else -> {
                // The shoulder-to-ankle span must be more than 1.2 times wider than it is tall,
                // meaning the body lies horizontally.
                val orientationIsLocked = abs(point(points, shoulder).x - point(points, ankle).x) >
                        abs(point(points, shoulder).y - point(points, ankle).y) * 1.2f
                val bodyIsStraight = angle(points, shoulder, hip, ankle) > 150.0 &&
                        angle(points, hip, knee, ankle) > 150.0
                val elbow = angle(points, shoulder, 13 + offset, 15 + offset)
                rest = orientationIsLocked && bodyIsStraight && elbow >= 155.0
                active = orientationIsLocked && bodyIsStraight && elbow <= 100.0
                hint = if (phase == 2) "撑起身体，伸直手臂" else "侧对镜头，保持身体平直并屈肘下降"
            }
        }

        val statePart = when {
            rest -> "rest"
            // The leg is part of the state, so switching from left active to right active counts
            // as a new candidate.
            active -> "active$leg"
            else -> "between"
        }
        if (candidate != statePart) {
            // Leaving rest during phase 1 restarts the cycle clock, so duration is measured from
            // when the rest ended.
            if (phase == 1 && candidate == "rest" && statePart != "rest") cycleStarted = now
            candidate = statePart
            candidateSince = now
        }
        // Example: a state that begins at 1000 is acted on from the first frame at or after 1120.
        if (now - candidateSince >= 120) {
            when {
                phase == 0 && rest -> { phase = 1; cycleStarted = now }
                phase == 1 && active -> { phase = 2; raisedLeg = leg }
                phase == 2 && rest -> {
                    // Example: the cycle leaves rest at 2000 and rest is stable at 2500, giving
                    // 500 < 600. The code returns to phase 1 without counting, except for exercise
                    // 2, whose limit is 300.
                    if (now - cycleStarted >= if (exercise == 2) 300 else 600) {
                        count = (count + 1).coerceAtMost(target)
                        // Alternation is only recorded on a counted rep.
                        if (exercise == 2) lastLeg = raisedLeg
                        hint = "动作有效，继续加油！"
                    }
                    phase = 1
                    cycleStarted = now
                }
            }
        }
        return ExerciseProgress(count, if (count >= target) "挑战完成" else hint, true)
    }

    /**
     * A point is valid when it is present, has confidence of at least 0.65, and lies within the
     * inner 98% of the frame; with width 1, x must be between 0.01 and 0.99.
     */
    private fun isValid(points: Map<Int, BodyPoint>, width: Float, height: Float, index: Int) =
        points[index].let {
            it != null && it.confidence >= 0.65f && it.x in width * 0.01f..width * 0.99f &&
                    it.y in height * 0.01f..height * 0.99f
        }
    /**
     * getValue throws NoSuchElementException when the index is missing from the map.
     */
    private fun point(points: Map<Int, BodyPoint>, index: Int) = points.getValue(index)
    /**
     * The angle at vertex b, between a and c, comes from jointAngle.
     */
    private fun angle(points: Map<Int, BodyPoint>, a: Int, b: Int, c: Int) =
        jointAngle(point(points, a), point(points, b), point(points, c))
}
