/*
 * Counts jumping-jack repetitions from per-frame body points using a small phase machine that
 * persists across update calls. Phase 0 waits for the rest pose, phase 1 gathers open-pose
 * samples, and phase 2 waits for the return to rest, which adds one count. Each frame passes
 * timing and point-validity checks, derives pose flags scaled by torso size, debounces them into a
 * candidate label, and returns the count with a hint. All state lives in fields shared between
 * calls, so frames must arrive in time order.
 */
package com.thin.app.takeaway

import kotlin.math.abs
import kotlin.math.hypot

// 即使前后帧不足 800ms，只要持续输出同一条不可靠提示，也必须清状态。

class JumpingJackCounter(
    private val target: Int,
    initialCount: Int = 0,
) {
    /**
     * 0 waits for rest, 1 follows a confirmed rest, 2 follows a seen open pose.
     */
    private var phase = 0
    private var count = initialCount
    /**
     * Current per-frame label ("rest", "open" or "between"), with how many consecutive frames it
     * has held and since when.
     */
    private var candidate = ""
    private var candidateFrames = 0
    private var candidateSince = 0L
    /**
     * Set on entering phase 1 and on leaving rest within it; any phase older than 3500ms from here
     * falls back to phase 0.
     */
    private var cycleStarted = 0L
    private var lastReliableAt = -1L
    private var armsOpenedAt = -1L
    private var legsOpenedAt = -1L
    private var lastFrameAt = -1L
    /**
     * Set when the latest frame failed visibility or posture; with lastReliableAt it expires
     * tracking on later frames.
     */
    private var missingEndpoint = false
    private var armSamples = 0
    private var legSamples = 0

    /**
     * Returns to phase 0 and clears samples and timing but keeps count, cycleStarted and
     * candidateSince.
     */
    fun resetTracking() {
        phase = 0
        candidate = ""
        candidateFrames = 0
        lastReliableAt = -1L
        armsOpenedAt = -1L
        legsOpenedAt = -1L
        lastFrameAt = -1L
        missingEndpoint = false
        armSamples = 0
        legSamples = 0
    }

    fun update(
        points: Map<Int, BodyPoint>,
        now: Long,
        width: Float,
        height: Float,
    ): ExerciseProgress {
        // Once the target is reached, state is left untouched and every call reports completion.
        if (count >= target) return ExerciseProgress(count, "挑战完成", true)
        // The first frame after a reset assumes a 50ms interval.
        val frameInterval =
            if (lastFrameAt >= 0L) now - lastFrameAt else 50L
        // For example, 50ms frames give 100, raised to 350; 300ms frames give 600, capped at 500.
        val transitionWindow = (frameInterval * 2).coerceIn(350L, 500L)
        if (lastFrameAt >= 0L && frameInterval > 800L) {
            resetTracking()
        } else if (missingEndpoint && lastReliableAt >= 0L &&
            now - lastReliableAt > transitionWindow
        ) {
            resetTracking()
        }
        // Recorded after both reset checks, so the next interval is measured from this frame even
        // when it caused a reset.
        lastFrameAt = now

        // Every id read later is in one of these lists, so getValue below cannot throw once both
        // checks pass.
        val upperBody = listOf(11, 12, 23, 24)
        val lowerBody = listOf(15, 16, 27, 28)
        val upperOutsideFrame = !upperBody.all { id ->
            validPoint(points, width, height, id)
        }
        val lowerOutsideFrame = !lowerBody.all { id ->
            validPoint(points, width, height, id)
        }
        if (upperOutsideFrame || lowerOutsideFrame) {
            // Losing an upper-list point drops the cycle at once; losing only lower-list points
            // keeps the phase and leaves expiry to the check above.
            if (upperOutsideFrame) resetTracking()
            missingEndpoint = true
            candidate = ""
            candidateFrames = 0
            return ExerciseProgress(count, "请让双手和双脚完整进入画面", false)
        }

        fun point(id: Int) = points.getValue(id)
        // Mean of the 11–23 and 12–24 distances, floored at 0.001 so the scaled thresholds stay
        // positive.
        val torsoSize = ((hypot(
            point(11).x - point(23).x,
            point(11).y - point(23).y,
        ) + hypot(
            point(12).x - point(24).x,
            point(12).y - point(24).y,
        )) / 2f).coerceAtLeast(0.001f)
        val shoulderSpan = abs(point(11).x - point(12).x)
        val hipSpan = abs(point(27).x - point(28).x)
        // Needs the y order 11<23<27 and 12<24<28, plus a shoulder span over 0.35 torso; a torso
        // of 200 needs a span above 70.
        val correctPosture =
            point(11).y < point(23).y &&
            point(12).y < point(24).y &&
            point(23).y < point(27).y &&
            point(24).y < point(28).y &&
            shoulderSpan > torsoSize * 0.35f
        if (!correctPosture) {
            missingEndpoint = true
            candidate = ""
            candidateFrames = 0
            return ExerciseProgress(count, "请正对镜头站立", false)
        }
        // Only frames that pass both checks refresh lastReliableAt.
        lastReliableAt = now
        missingEndpoint = false

        // 以躯干长度归一化，可避免摄像头远近改变动作幅度阈值。
        val armsUp = point(15).y > point(11).y + torsoSize * 0.65f &&
            point(16).y > point(12).y + torsoSize * 0.65f
        // With torso 200 and point 11 at y 400, point 15 must lie above y 340.
        val armsDown = point(15).y < point(11).y - torsoSize * 0.30f &&
            point(16).y < point(12).y - torsoSize * 0.30f
        // With shoulder span 100, a span under 115 is closed and over 150 is open; values in
        // between are neither.
        val legsClosed = hipSpan < shoulderSpan * 1.15f
        val legsOpen = hipSpan > shoulderSpan * 1.50f

        // 张开姿势需在短时间窗内被连续采样到，才算作一次打开。
        val sampleWindow = (frameInterval * 2).coerceIn(180L, 350L)
        // Samples are gathered only in phase 1, and each count restarts once its flag has not held
        // within sampleWindow, for example 180ms at 50ms frames.
        if (phase == 1) {
            if (now - armsOpenedAt > sampleWindow) armSamples = 0
            if (now - legsOpenedAt > sampleWindow) legSamples = 0
            if (armsDown) {
                armsOpenedAt = now
                armSamples++
            }
            if (legsOpen) {
                legsOpenedAt = now
                legSamples++
            }
        }

        // Rest outranks open; open needs at least two samples of each flag, both seen within
        // sampleWindow.
        val nextCandidate = when {
            armsUp && legsClosed -> "rest"
            armSamples >= 2 && legSamples >= 2 &&
                now - armsOpenedAt <= sampleWindow &&
                now - legsOpenedAt <= sampleWindow -> "open"
            else -> "between"
        }

        val open = nextCandidate == "open"
        // Leaving rest restarts the cycle clock, so time spent standing still does not count
        // toward the 350ms minimum.
        if (phase == 1 && candidate == "rest" && !(armsUp && legsClosed)) cycleStarted = now
        // This also fires when someone stays at rest in phase 1 for over 3500ms.
        if (phase != 0 && now - cycleStarted > 3500L) resetTracking()

        if (candidate != nextCandidate) {
            candidate = nextCandidate
            candidateSince = now
            candidateFrames = 1
        } else {
            candidateFrames++
        }

        // The open transition skips the debounce below; a single qualifying frame is enough.
        if (phase == 1 && open) phase = 2
        // Frames at t, t+20 and t+40 qualify only on the third, when both the frame count and the
        // 40ms hold are met.
        if (candidateFrames >= 2 && now - candidateSince >= 40) {
            if (phase == 0 && armsUp && legsClosed) {
                phase = 1
                cycleStarted = now
            } else if (phase == 2 && armsUp && legsClosed) {
                // 至少存在一次中间状态且整轮约 350ms，均由主时钟限定。
                if (now - cycleStarted >= 350L) {
                    count = (count + 1).coerceAtMost(target)
                }
                // Samples are cleared, so the next repetition must collect fresh open samples from
                // this rest pose.
                phase = 1
                cycleStarted = now
                armsOpenedAt = -1L
                legsOpenedAt = -1L
                armSamples = 0
                legSamples = 0
            }
        }

        // The first matching case wins, so completion and phase hints override the per-limb
        // prompts.
        val hint = when {
            count >= target -> "挑战完成"
            phase == 0 -> "先并拢双脚，双手放在身体两侧"
            phase == 2 -> "双脚并拢，双手回到身体两侧"
            !armsDown && legsOpen -> "双手再举高，举过头顶"
            armsDown && !legsOpen -> "双脚再打开一些"
            else -> "跳开双脚并举手过头，再并拢放下双手"
        }
        return ExerciseProgress(count, hint, true)
    }

    private fun validPoint(
        points: Map<Int, BodyPoint>,
        imageWidth: Float,
        imageHeight: Float,
        id: Int,
    ): Boolean {
        // Fails on a missing id, non-finite coordinates, confidence under 0.5 or a position
        // outside the image; the bounds are inclusive.
        val point = points[id] ?: return false
        return point.x.isFinite() && point.y.isFinite() &&
            point.confidence >= 0.5f &&
            point.x in 0f..imageWidth && point.y in 0f..imageHeight
    }
}
