/*
 * Counts push-ups from per-frame body points with a three-phase state machine and returns the
 * running count with a prompt. Each `update` call validates both body sides and measures them with
 * the local `measure`, then locks onto one side. It compares that side against a top snapshot
 * stored by `saveTop` and a bottom snapshot stored on the move to phase 2, debounces a
 * "top"/"bottom"/"between" label, and adds one to the count on an accepted bottom-to-top return.
 * All state lives in private fields; `resetTracking` clears tracking but keeps `count`,
 * `lastCountAt` and the stored positions. Calls need non-decreasing `now` values, because every
 * timing rule subtracts earlier timestamps.
 */
package com.thin.app.takeaway

import kotlin.math.abs
import kotlin.math.hypot

/**
 * `count` starts at `initialCount`; once it reaches `target`, every `update` returns the
 * completion result at once without reading the points.
 */
internal class PushUpCounter(
    private val target: Int,
    initialCount: Int = 0,
) {
    /**
     * One side's measurements for one frame. Positions are raw image coordinates, while `armRatio`
     * and every distance derived later are divided by `bodyLength`, so the thresholds do not
     * depend on how far the person is from the camera.
     */
    private data class Observation(
        val side: Int,
        val plank: Boolean,
        val straight: Boolean,
        val horizontal: Boolean,
        val elbowAngle: Double,
        val confidence: Double,
        val shoulderX: Float,
        val shoulderY: Float,
        val hipX: Float,
        val hipY: Float,
        val wristX: Float,
        val wristY: Float,
        val bodyLength: Double,
        val armRatio: Double,
    )

    private var count = initialCount

    private var phase = 0 // 0 等待自然撑起，1 正在下压，2 正在撑起。
    /**
     * -1 means no side is locked. The side is set on the first accepted top and kept until
     * `resetTracking`.
     */
    private var activeSide = -1
    /**
     * Label last seen by the debounce, with when it first appeared and how many consecutive frames
     * it has held.
     */
    private var candidate = ""
    private var candidateSince = 0L
    private var candidateFrames = 0
    private var cycleStarted = 0L
    /**
     * Not cleared by `resetTracking`, so the 900 ms spacing between counts and the `rapidRepeat`
     * check still work after a reset.
     */
    private var lastCountAt = -1L
    private var bottomStartedAt = 0L
    /**
     * -1 means no top snapshot exists; `keyBottom` needs it to be at least 0, so no bottom can be
     * found before a top is saved.
     */
    private var topArmRatio = -1.0
    private var topShoulderX = 0f
    private var topShoulderY = 0f
    private var topHipX = 0f
    private var topHipY = 0f
    private var wristAnchorX = 0f
    private var wristAnchorY = 0f
    private var lastFrameAt = -1L
    private var lastReliableAt = -1L

    /**
     * Bottom snapshot with -1 sentinels; `keyTop` needs `bottomArmRatio` at least 0, so a top can
     * only follow a stored bottom.
     */
    private var bottomArmRatio = -1.0
    private var bottomElbowAngle = -1.0
    private var bottomShoulderX = 0f
    private var bottomShoulderY = 0f
    private var bottomHipX = 0f
    private var bottomHipY = 0f
    private var bottomAgreementFrames = 0
    private var bottomEvidenceStrong = false

    /**
     * Stored top and bottom positions are left stale, but the -1 ratio sentinels stop them from
     * being used until they are saved again.
     */
    fun resetTracking() {
        phase = 0; activeSide = -1; candidate = ""; candidateFrames = 0; cycleStarted = 0
        bottomStartedAt = 0; bottomEvidenceStrong = false; bottomAgreementFrames = 0
        lastFrameAt = -1; lastReliableAt = -1; topArmRatio = -1.0
        bottomArmRatio = -1.0; bottomElbowAngle = -1.0
    }

    fun update(
        points: Map<Int, BodyPoint>,
        now: Long,
        width: Float,
        height: Float,
        imageDownX: Float,
        imageDownY: Float,
    ): ExerciseProgress {
        if (count >= target) {
            return ExerciseProgress(count, "挑战完成", true)
        }
        // The first frame counts as a 50 ms gap. A gap over 900 ms drops tracking, so snapshots
        // taken before the pause are never compared with new frames.
        val deltaMs = if (lastFrameAt >= 0) now - lastFrameAt else 50L
        if (deltaMs > 900L) {
            resetTracking()
        }
        lastFrameAt = now
        // A point is usable only if its coordinates are finite, its confidence is at least 0.5,
        // and it lies inside the frame, edges included.
        fun valid(index: Int): Boolean {
            val point = points[index]
            return point != null && point.x.isFinite() && point.y.isFinite() && point.confidence >= 0.5f &&
                    point.x in 0f..width && point.y in 0f..height
        }

        val sides = buildList {
            for (side in 0..1) {
                // Side 0 needs indices 11, 13, 15, 23, 25 and 27; side 1 needs each of these plus
                // one. A side is kept only if all six are usable.
                val required = intArrayOf(side + 11, side + 13, side + 15, side + 23, side + 25, side + 27)
                if (required.all(::valid)) add(side)
            }
        }
        if (sides.isEmpty()) {
            // A loss of up to 500 ms after the last reliable frame keeps the phase; only the
            // debounce is cleared.
            if (lastReliableAt < 0 || now - lastReliableAt > 500L) {
                resetTracking()
            }
            candidate = ""
            candidateFrames = 0
            return ExerciseProgress(count, "请让肩膀到脚踝完整进入画面", false)
        }

        fun measure(side: Int): Observation {
            val shoulderIndex = side + 11
            val elbowIndex = side + 13
            val wristIndex = side + 15
            val hipIndex = side + 23
            val kneeIndex = side + 25
            val ankleIndex = side + 27
            val shoulder = points.getValue(shoulderIndex)
            val elbow = points.getValue(elbowIndex)
            val wrist = points.getValue(wristIndex)
            val hip = points.getValue(hipIndex)
            val knee = points.getValue(kneeIndex)
            val ankle = points.getValue(ankleIndex)
            val bodyLine = jointAngle(hip, shoulder, wrist)
            val bodyLength = hypot(
                (shoulder.x - ankle.x).toDouble(),
                (shoulder.y - ankle.y).toDouble(),
            ).coerceAtLeast(1.0)
            // `alignment` is the absolute cosine between the shoulder-to-ankle vector and the
            // image-down vector. With down (0, 1), a body vector of (300, 0) gives 0 (lying flat)
            // and (0, 300) gives 1 (upright), and only values up to 0.72 count as horizontal. Both
            // lengths are floored to avoid dividing by zero.
            val downLength = hypot(imageDownX.toDouble(), imageDownY.toDouble()).coerceAtLeast(0.001)
            val alignment = abs(
                (ankle.x - shoulder.x) * imageDownX + (ankle.y - shoulder.y) * imageDownY,
            ) / (downLength * bodyLength)
            val plank = bodyLine >= 45.0
            val bodyStraight = jointAngle(shoulder, hip, ankle) >= 140.0 &&
                    jointAngle(hip, knee, ankle) >= 145.0
            val horizontal = alignment <= 0.72
            return Observation(
                side = side,
                plank = plank,
                straight = bodyStraight,
                horizontal = horizontal,
                elbowAngle = jointAngle(shoulder, elbow, wrist),
                confidence = listOf(shoulder, elbow, wrist, hip, knee, ankle).map { it.confidence }.average(),
                shoulderX = shoulder.x,
                shoulderY = shoulder.y,
                hipX = hip.x,
                hipY = hip.y,
                wristX = wrist.x,
                wristY = wrist.y,
                bodyLength = bodyLength,
                armRatio = hypot(
                    (shoulder.x - wrist.x).toDouble(),
                    (shoulder.y - wrist.y).toDouble(),
                ) / bodyLength,
            )
        }

        val observations = sides.map(::measure)
        // If neither side is close to horizontal, all tracking is dropped, since neither side can
        // be in a plank.
        if (observations.none { it.horizontal }) {
            resetTracking()
            return ExerciseProgress(count, "请侧身调整机位，让身体与地面接近平行", true)
        }
        val planks = observations.filter { it.plank && it.straight && it.horizontal }
        val freshArms = planks.filter { it.elbowAngle >= 140.0 }
        // Once a side is locked, it is used even when it fails the plank test. Otherwise the
        // straight-armed plank with the highest mean confidence is chosen. If no side fits, the
        // phase is kept for up to 1000 ms after the last reliable frame.
        val observation = if (activeSide >= 0) {
            observations.firstOrNull { it.side == activeSide }
        } else {
            freshArms.maxByOrNull { it.confidence }
        } ?: run {
            if (lastReliableAt < 0 || now - lastReliableAt > 1000L) {
                resetTracking()
            }
            candidate = ""
            candidateFrames = 0
            return ExerciseProgress(count, "请让同一侧肩膀、手腕和脚踝保持清晰", false)
        }
        lastReliableAt = now
        val plank = observation.plank && observation.straight && observation.horizontal
        // Angles between 130 and 140 are neither top nor bottom, which leaves a dead band against
        // flicker.
        val stableTop = plank && observation.elbowAngle >= 140.0
        val elbowBottom = plank && observation.elbowAngle <= 130.0
        // The other side serves only as corroborating evidence. It must be a plank with confidence
        // of at least 0.75, but does not have to pass the horizontal test.
        val oppositePlank = observations.firstOrNull {
            it.side != observation.side && it.plank && it.straight && it.confidence >= 0.75
        }
        val oppositeElbowBottom = observation.elbowAngle <= 100.0 &&
                oppositePlank?.let { it.elbowAngle <= 100.0 } == true
        // Shoulder movement from the saved top as a share of body length: 40 px of movement with
        // `bodyLength` 400 gives 0.10.
        val chestDrop = hypot(
            (observation.shoulderX - topShoulderX).toDouble(),
            (observation.shoulderY - topShoulderY).toDouble(),
        ) / observation.bodyLength
        val upperBodyDrop = hypot(
            (observation.hipX - topHipX).toDouble(),
            (observation.hipY - topHipY).toDouble(),
        ) / observation.bodyLength
        val wristShift = hypot(
            (observation.wristX - wristAnchorX).toDouble(),
            (observation.wristY - wristAnchorY).toDouble(),
        ) / observation.bodyLength
        // Rejects frames where the hip has moved more than 0.30 from the top, or where shoulder
        // and hip movement differ by more than 0.24.
        val bodyStableAtTop = upperBodyDrop <= 0.30 && abs(chestDrop - upperBodyDrop) <= 0.24
        // `verifiedBottom` needs both arms bent and large shoulder and hip drops. `keyBottom` is
        // looser: it needs an arm-ratio drop of 0.08 or a verified bottom, plus small drops.
        val verifiedBottom = elbowBottom && oppositeElbowBottom && chestDrop >= 0.12 &&
                upperBodyDrop >= 0.07 && wristShift <= 0.27 && bodyStableAtTop
        val keyBottom = elbowBottom && topArmRatio >= 0 &&
                (topArmRatio - observation.armRatio >= 0.08 || verifiedBottom) &&
                chestDrop >= 0.02 && upperBodyDrop >= 0.015 && wristShift <= 0.25 &&
                bodyStableAtTop
        // At least 150 ms after the cycle start, with one of four combinations of evidence. This
        // lets a bottom be accepted on its first frame through `changed`.
        val cycleReady = keyBottom && now - cycleStarted >= 150L &&
                (verifiedBottom ||
                        oppositeElbowBottom && upperBodyDrop >= 0.07 ||
                        topArmRatio - observation.armRatio >= 0.12 &&
                        chestDrop >= 0.04 && upperBodyDrop >= 0.024 ||
                        topArmRatio - observation.armRatio >= 0.08 &&
                        chestDrop >= 0.12 && upperBodyDrop >= 0.07)
        val upDropFromBottom = hypot(
            (observation.shoulderX - bottomShoulderX).toDouble(),
            (observation.shoulderY - bottomShoulderY).toDouble(),
        ) / observation.bodyLength
        val upHipDropFromBottom = hypot(
            (observation.hipX - bottomHipX).toDouble(),
            (observation.hipY - bottomHipY).toDouble(),
        ) / observation.bodyLength
        // Cosine between shoulder and hip movement since the bottom snapshot. At 0.75 or more they
        // are rising together, which confirms a release even after a short bottom.
        val releaseDirectionAlignment = movementAlignment(
            (observation.shoulderX - bottomShoulderX).toDouble(),
            (observation.shoulderY - bottomShoulderY).toDouble(),
            (observation.hipX - bottomHipX).toDouble(),
            (observation.hipY - bottomHipY).toDouble(),
        )
        // The arm has opened by at least 0.05 of body length, or the elbow has opened by at least
        // 35 more than at the bottom.
        val armOpenedEnough = observation.armRatio - bottomArmRatio >= 0.05 ||
                (bottomElbowAngle >= 0 && observation.elbowAngle - bottomElbowAngle >= 35.0)
        val keyTop = stableTop && bottomArmRatio >= 0 && armOpenedEnough &&
                upDropFromBottom >= 0.02 && upHipDropFromBottom >= 0.015 &&
                wristShift <= 0.38
        val verifiedTop = keyTop &&
                upDropFromBottom >= 0.06 && upHipDropFromBottom >= 0.05 &&
                wristShift <= 0.38

        // Order matters. In phase 2, straight arms without `keyTop` fall through to "between",
        // because `elbowBottom` is false at 140 or more.
        val base = when {
            phase == 2 && keyTop -> "top"
            phase == 1 && keyBottom -> "bottom"
            phase != 2 && stableTop -> "top"
            phase == 2 && elbowBottom -> "bottom"
            else -> "between"
        }
        // This reset sets `phase` to 0, so the rest of this frame runs as phase 0 with the label
        // already computed.
        val candidateIsGenuinelyMissing =
            phase == 2 && now - bottomStartedAt > 3000L
        if (candidateIsGenuinelyMissing) {
            resetTracking()
        }

        if (phase == 2) {
            // Counts consecutive frames where the opposite arm is also bent. Two in a row, or one
            // frame with enough drop, latch strong evidence until the next top.
            bottomAgreementFrames = if (keyBottom && oppositePlank != null &&
                oppositePlank.elbowAngle <= 130.0
            ) bottomAgreementFrames + 1 else 0
            if (bottomAgreementFrames >= 2 || keyBottom &&
                (oppositeElbowBottom && upperBodyDrop >= 0.07 ||
                        chestDrop >= 0.09 && upperBodyDrop >= 0.07)
            ) {
                bottomEvidenceStrong = true
            }
        }

        // A new label restarts the debounce; a repeated label adds a frame.
        if (candidate != base) {
            candidate = base
            candidateSince = now
            candidateFrames = 1
        } else {
            candidateFrames += 1
        }

        val confirmedTop = phase == 2 && base == "top" && keyTop && bottomEvidenceStrong &&
                now - bottomStartedAt >= 500L &&
                observation.elbowAngle >= 145.0
        // By default a label is accepted after 2 frames spanning at least 50 ms, so frames at 0
        // and 33 ms are not enough. The remaining terms are single-frame fast paths.
        val changed = (candidateFrames >= 2 &&
                now - candidateSince >= 50L) ||
                phase == 0 && base == "top" && freshArms.size == 1 &&
                observation.confidence >= 0.80 ||
                phase == 1 && base == "top" && observation.confidence >= 0.80 ||
                phase == 1 && base == "bottom" && cycleReady ||
                phase == 2 && base == "top" && (verifiedTop || confirmedTop)

        if (changed) {
            when {
                // The first top locks the side and starts the first cycle.
                phase == 0 && base == "top" -> {
                    activeSide = observation.side
                    saveTop(observation)
                    phase = 1
                    cycleStarted = now
                }

                // The top snapshot is refreshed while still up, so drops are measured from the
                // latest top.
                phase == 1 && base == "top" -> saveTop(observation)
                // Saves the bottom pose that `keyTop`, `armOpenedEnough` and the release alignment
                // are measured against.
                phase == 1 && base == "bottom" -> {
                    bottomArmRatio = observation.armRatio
                    bottomElbowAngle = observation.elbowAngle
                    bottomShoulderX = observation.shoulderX
                    bottomShoulderY = observation.shoulderY
                    bottomHipX = observation.hipX
                    bottomHipY = observation.hipY
                    bottomAgreementFrames = if (
                        oppositePlank != null &&
                        oppositePlank.elbowAngle <= 130.0
                    ) 1 else 0
                    bottomEvidenceStrong = oppositeElbowBottom && upperBodyDrop >= 0.07 ||
                            chestDrop >= 0.09 && upperBodyDrop >= 0.07
                    phase = 2
                    bottomStartedAt = now
                }

                phase == 2 && base == "top" -> {
                    val cycleDuration = now - cycleStarted
                    val bottomDuration = now - bottomStartedAt
                    val releaseConfirmed = bottomDuration >= 500L || releaseDirectionAlignment >= 0.75
                    // A bottom that began within 1.5 s after the last count and lasted over 2.5 s.
                    val rapidRepeat = lastCountAt >= 0 &&
                            bottomStartedAt - lastCountAt in 0..1500L &&
                            bottomDuration > 2500L
                    // 没有强下压证据时，底部停留超过 350ms 不计数；紧接上次计数后的长时间停留也不计数。
                    val minimumBottom = (bottomEvidenceStrong ||
                            bottomDuration <= 350L) && !rapidRepeat
                    // If the opposite arm is still bent, the phase stays at 2 and later frames
                    // retry, unless the bottom has lasted 1 s or the tracked elbow is at least
                    // 155.
                    val oppositeRecovered = oppositePlank == null ||
                            oppositePlank.elbowAngle > 125.0 || bottomDuration >= 1000L ||
                            observation.elbowAngle >= 155.0
                    // Example: cycle start 0, bottom at 400, top at 1000. The cycle took 1000 ms
                    // (at least 850) and the bottom lasted 600 ms (at least 500), so a
                    // strong-evidence rep counts.
                    if (cycleDuration >= 850L && releaseConfirmed && oppositeRecovered && minimumBottom) {
                        // Counts less than 900 ms after the previous one are dropped, but the
                        // cycle still resets below.
                        val confidentCount = lastCountAt < 0 ||
                                now - lastCountAt >= 900L
                        if (confidentCount) {
                            count = (count + 1).coerceAtMost(target)
                            lastCountAt = now
                        }
                    }
                    // Returns to phase 1 with a fresh top snapshot whether or not a count was
                    // added.
                    if (oppositeRecovered) {
                        saveTop(observation)
                        bottomArmRatio = -1.0
                        bottomElbowAngle = -1.0
                        bottomEvidenceStrong = false
                        bottomAgreementFrames = 0
                        phase = 1
                        cycleStarted = now
                    }
                }
            }
        }

        // The first matching prompt wins, so completion outranks posture hints.
        val message = when {
            count >= target -> "挑战完成"
            !observations.any { it.plank } -> "请保持俯卧撑姿势，让肩膀到脚踝进入画面"
            planks.isEmpty() -> "收紧核心，肩、髋和脚踝保持一条直线"
            phase == 2 -> "撑起身体，伸直手臂"
            else -> "屈肘下降，再撑起身体"
        }
        return ExerciseProgress(count, message, true)
    }

    private fun saveTop(observation: Observation) {
        topArmRatio = observation.armRatio
        topShoulderX = observation.shoulderX
        topShoulderY = observation.shoulderY
        topHipX = observation.hipX
        topHipY = observation.hipY
        wristAnchorX = observation.wristX
        wristAnchorY = observation.wristY
    }

    // 肩部位移与髋部位移方向的余弦；位移太小时返回 -1。
    private fun movementAlignment(ax: Double, ay: Double, bx: Double, by: Double): Double {
        // Product of both movement lengths. Below 1e-6 the cosine is not computed, and -1 fails
        // the 0.75 release test.
        val magnitude = hypot(ax, ay) * hypot(bx, by)
        if (magnitude < 0.000001) {
            return -1.0
        }
        return (ax * bx + ay * by) / magnitude
    }
}
