/*
 * Draws a tapered, rounded glass whose fill level animates toward a requested fraction. While any
 * water is shown, it also animates a wavy surface and rising bubbles. setProgress clamps the
 * request and either snaps or runs a decelerating animator that moves displayedProgress. Each
 * frame, onDraw reads displayedProgress, targetProgress, the colour layers and wavePhase. syncWave
 * and stopWave start and stop the endless wave animator from progress, size, attach and
 * window-visibility callbacks, and its phase drives both the surface shape and the bubble
 * positions. progressAnimating lets coroutines suspend until the current fill animation ends.
 */
package com.thin.app.water

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.thin.app.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class WaterGlassView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * xRatio offsets the bubble from the centre as a fraction of the glass bottom width, sizeDp is
     * its base radius in dp, and delay is added to the wave phase as a fraction of a cycle.
     */
    private data class Bubble(val xRatio: Float, val sizeDp: Float, val delay: Float)

    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.water_glass_empty)
    }
    private val waterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0x66FFFFFF
    }
    private val bubbleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // density is read once here, so the stroke width keeps the density in effect when the view
        // was created.
        strokeWidth = density * 1.1f
        color = 0x99FFFFFF.toInt()
    }

    private val cupPath = Path()
    private val waterPath = Path()
    private val defaultWaterColor = ContextCompat.getColor(context, R.color.water_glass_fill)

    private val bubbles = listOf(
        Bubble(-0.16f, 5.2f, 0.00f),
        Bubble(0.12f, 3.6f, 0.22f),
        Bubble(-0.04f, 2.8f, 0.48f),
        Bubble(0.20f, 4.1f, 0.63f),
        Bubble(-0.24f, 2.4f, 0.35f),
        Bubble(0.02f, 3.1f, 0.81f),
        Bubble(-0.10f, 2.0f, 0.12f)
    )

    /**
     * Both values stay in 0..1: targetProgress is the last clamped request, and displayedProgress
     * is what is drawn and moves toward it during an animation.
     */
    private var targetProgress: Float = 0f
    private var displayedProgress: Float = 0f
    /**
     * layers run from the bottom of the glass to its top, and layerColors holds their parsed
     * colours at the same indexes.
     */
    private var layers: List<WaterGlassLayer> = emptyList()
    private var layerColors: List<Int> = emptyList()
    private var progressAnimator: ValueAnimator? = null
    private var waveAnimator: ValueAnimator? = null
    private var wavePhase = 0f
    private val progressAnimating = MutableStateFlow(false)

    internal fun setLayers(nextLayers: List<WaterGlassLayer>) {
        // An empty list leaves the previous layers drawn, and an equal list skips reparsing and
        // redrawing.
        if (nextLayers.isEmpty() || layers == nextLayers) return
        layers = nextLayers
        layerColors = nextLayers.map { layer ->
            layer.colorHex?.let(Color::parseColor) ?: defaultWaterColor
        }
        invalidate()
    }

    fun setProgress(progress: Float, animate: Boolean = true) {
        val clamped = progress.coerceIn(0f, 1f)
        // Re-requesting the same target while it animates leaves the running 420 ms animation
        // undisturbed instead of restarting it.
        if (animate && clamped == targetProgress && progressAnimator?.isRunning == true) return
        targetProgress = clamped
        // Detach the running animator before cancelling so its end callback does not report completion.
        val previousAnimator = progressAnimator
        progressAnimator = null
        previousAnimator?.cancel()
        // The value snaps when animation is off, before layout (width 0), or when the change is
        // under 0.001, e.g. from 0.5 to 0.5005.
        if (!animate || width == 0 || abs(displayedProgress - clamped) < 0.001f) {
            displayedProgress = clamped
            invalidate()
            syncWave()
            progressAnimating.value = false
            return
        }
        val animator = ValueAnimator.ofFloat(displayedProgress, clamped).apply {
            duration = 420L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                displayedProgress = it.animatedValue as Float
                invalidate()
                syncWave()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also fires after cancel, so only the animator still owning
                    // progressAnimator clears the flag.
                    if (progressAnimator === animation) {
                        progressAnimator = null
                        progressAnimating.value = false
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }
        progressAnimator = animator
        progressAnimating.value = true
        animator.start()
        // Starts the wave once the new target is above zero, even before the first frame.
        syncWave()
    }

    /**
     * Returns at once if nothing is animating; otherwise it resumes when the animation ends, is
     * cancelled on detach, or is replaced by a snap.
     */
    internal suspend fun awaitProgressAnimation() {
        progressAnimating.first { !it }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The shell is inset 6 dp at top and bottom and narrows from 90% of the view width at the
        // top to 78% at the bottom.
        val top = density * 6f
        val bottom = height - density * 6f
        val topWidth = width * 0.9f
        val bottomWidth = width * 0.78f
        val cx = width / 2f

        buildCupPath(
            cx = cx,
            top = top,
            bottom = bottom,
            topWidth = topWidth,
            bottomWidth = bottomWidth,
            topRadius = density * 30f,
            bottomRadius = density * 30f
        )
        canvas.drawPath(cupPath, emptyPaint)

        val contentHeight = bottom - top
        val waterHeight = contentHeight * displayedProgress
        // An empty glass draws only the shell, with no clip and no bubbles.
        if (waterHeight <= 0f) return

        // restoreToCount below undoes both the cup clip and the wave clip.
        val saveId = canvas.save()
        canvas.clipPath(cupPath)

        // At 0.999 or more the wave clip is skipped, so the fill reaches the top of the cup with
        // no wavy gap.
        val isFull = displayedProgress >= FULL_PROGRESS_THRESHOLD
        if (!isFull) {
            buildWaterPath(top, bottom, topWidth, waterHeight)
            canvas.clipPath(waterPath)
        }

        if (layers.isEmpty()) {
            waterPaint.color = defaultWaterColor
            canvas.drawRect(0f, top, width.toFloat(), bottom, waterPaint)
        } else {
            // Boundaries scale by the larger of the displayed and target levels, so while the
            // level rises the boundaries sit at their final heights and the rising clip reveals
            // them. For example, with a content height of 300, a target of 0.8 and an endFraction
            // of 0.5, the boundary stays 120 above the bottom.
            val displayedFillHeight = contentHeight * max(displayedProgress, targetProgress)
            var lowerY = bottom
            layers.forEachIndexed { index, layer ->
                val upperY = if (index == layers.lastIndex) {
                    top
                } else {
                    bottom - displayedFillHeight * layer.endFraction
                }
                waterPaint.color = layerColors[index]
                canvas.drawRect(0f, upperY, width.toFloat(), lowerY, waterPaint)
                lowerY = upperY
            }
        }

        // Bubbles are bounded by the mean surface height, not by the wave crests.
        val bubbleTop = if (isFull) top else bottom - waterHeight
        drawBubbles(canvas, bubbleTop, bottom, cx, bottomWidth)

        canvas.restoreToCount(saveId)
    }

    /**
     * Each corner is a quadratic curve whose control point is the sharp corner, and the slanted
     * sides join the top and bottom widths.
     */
    private fun buildCupPath(
        cx: Float,
        top: Float,
        bottom: Float,
        topWidth: Float,
        bottomWidth: Float,
        topRadius: Float,
        bottomRadius: Float
    ) {
        val left = cx - topWidth / 2f
        val right = cx + topWidth / 2f
        val bottomLeft = cx - bottomWidth / 2f
        val bottomRight = cx + bottomWidth / 2f

        cupPath.reset()
        cupPath.moveTo(left + topRadius, top)
        cupPath.lineTo(right - topRadius, top)
        cupPath.quadTo(right, top, right, top + topRadius)
        cupPath.lineTo(bottomRight, bottom - bottomRadius)
        cupPath.quadTo(bottomRight, bottom, bottomRight - bottomRadius, bottom)
        cupPath.lineTo(bottomLeft + bottomRadius, bottom)
        cupPath.quadTo(bottomLeft, bottom, bottomLeft, bottom - bottomRadius)
        cupPath.lineTo(left, top + topRadius)
        cupPath.quadTo(left, top, left + topRadius, top)
        cupPath.close()
    }

    private fun buildWaterPath(top: Float, bottom: Float, drawWidth: Float, waterHeight: Float) {
        // Keeps the surface at least 4 dp below the cup top.
        val surfaceY = (bottom - waterHeight).coerceAtLeast(top + density * 4f)
        val center = width / 2f
        val halfWidth = drawWidth / 2f
        val bottomLeft = center - halfWidth
        val bottomRight = center + halfWidth
        // The wave height grows with depth over the first 12 dp of water: 6 dp of water gives 0.5,
        // so the amplitude is 2.9 dp and the detail is 1.3 dp.
        val fillProgress = (waterHeight / (density * 12f)).coerceAtMost(1f)
        val waveAmplitude = density * 5.8f * fillProgress
        val waveDetail = density * 2.6f * fillProgress
        // The floor of 1 keeps the division below from dividing by zero.
        val span = (bottomRight - bottomLeft).coerceAtLeast(1f)

        waterPath.reset()
        waterPath.moveTo(bottomLeft, bottom)
        waterPath.lineTo(bottomLeft, surfaceY)

        var x = bottomLeft
        // Samples every 3 dp; the remainder up to bottomRight is covered by the closing lineTo.
        while (x <= bottomRight) {
            val n = ((x - bottomLeft) / span).toDouble()
            // The first sine spans about 1.07 cycles across the width, and the second spans 1.7
            // cycles and moves in the opposite direction at 1.35 times the phase speed.
            val offset = sin(n * Math.PI * 2.15 + wavePhase).toFloat() * waveAmplitude +
                sin(n * Math.PI * 3.4 - wavePhase * 1.35).toFloat() * waveDetail
            waterPath.lineTo(x, surfaceY + offset)
            x += density * 3f
        }

        waterPath.lineTo(bottomRight, bottom)
        waterPath.close()
    }

    private fun drawBubbles(
        canvas: Canvas,
        waterTop: Float,
        bottom: Float,
        cx: Float,
        widthSpan: Float
    ) {
        val waterHeight = bottom - waterTop
        // No bubbles are drawn when the water column is shorter than 18 dp.
        if (waterHeight < density * 18f) return

        val bubbleZone = waterHeight - density * 10f
        bubbles.forEach { bubble ->
            val cycle = (((wavePhase / (Math.PI * 2).toFloat()) + bubble.delay) % 1f + 1f) % 1f
            val y = bottom - density * 8f - bubbleZone * cycle
            // Bubbles above the surface or within 4 dp of the bottom are skipped.
            if (y < waterTop || y > bottom - density * 4f) return@forEach

            val waver = sin(cycle * Math.PI * 3 + bubble.delay * 8).toFloat() * 5f * density
            val x = cx + bubble.xRatio * widthSpan + waver
            // Fades in over the first 12% of the cycle and out over the last 22%: a cycle of 0.89
            // gives an alpha of 0.5.
            val alpha = when {
                cycle < 0.12f -> cycle / 0.12f
                cycle > 0.78f -> ((1f - cycle) / 0.22f).coerceAtLeast(0f)
                else -> 1f
            }
            // The radius shrinks from 1.1 times sizeDp at cycle 0 to nearly 0.75 times it as cycle
            // nears 1.
            val radius = bubble.sizeDp * density * (0.75f + (1f - cycle) * 0.35f)

            bubblePaint.alpha = (0x66 * alpha).toInt().coerceIn(0, 0x66)
            bubbleStrokePaint.alpha = (0x99 * alpha).toInt().coerceIn(0, 0x99)
            canvas.drawCircle(x, y, radius, bubblePaint)
            canvas.drawCircle(x, y, radius, bubbleStrokePaint)
        }
        // The paints are reused every frame, so their base alpha is restored after the fades.
        bubblePaint.alpha = 0x66
        bubbleStrokePaint.alpha = 0x99
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        syncWave()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        syncWave()
    }

    override fun onDetachedFromWindow() {
        // The cancel triggers onAnimationEnd, which clears progressAnimating so awaiting callers
        // resume, and displayedProgress keeps its partial value.
        progressAnimator?.cancel()
        stopWave()
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) syncWave() else stopWave()
    }

    private fun syncWave() {
        // With nothing to show, the wave stops instead of redrawing an empty glass.
        if (targetProgress <= 0f && displayedProgress <= 0f) {
            stopWave()
            return
        }
        // The callbacks above call this again once the view is attached, laid out and visible.
        if (!isAttachedToWindow || width <= 0 || windowVisibility != VISIBLE) return
        // A running wave is left alone so its phase stays continuous.
        if (waveAnimator?.isRunning == true) return

        // The phase covers one full turn every 2200 ms and repeats forever.
        waveAnimator = ValueAnimator.ofFloat(0f, (Math.PI * 2f).toFloat()).apply {
            duration = 2200L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                wavePhase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopWave() {
        waveAnimator?.cancel()
        waveAnimator = null
    }

    private val density: Float
        get() = resources.displayMetrics.density

    private companion object {
        const val FULL_PROGRESS_THRESHOLD = 0.999f
    }
}
