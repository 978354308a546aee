/*
 * Draws a horizontal ruler for choosing a weight and lets the user drag or fling it under a fixed
 * centre indicator. The weight is kept in kilograms, while ticks are laid out in the current
 * unit's display values at 0.1 steps. A pixel scrollOffset is the bridge between them: each step
 * is unitWidthPx wide, and the step nearest the offset is the selection. Drags go through
 * setScrollOffset and notifyIfChanged. Flings run on an OverScroller that computeScroll advances,
 * and settleToNearest then snaps to a tick. Before the first layout, pendingWeight holds the value
 * until onSizeChanged turns it into an offset.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller
import com.thin.app.R
import com.thin.app.weight.WeightUnit
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

class WeightEditRulerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
  private val tickPaint = tickPaint()
  private val labelPaint = labelPaint()
  private val indicatorPaint = indicatorPaint()
  private val borderPaint = borderPaint()
  private val tickRect = RectF()
  private val indicatorRect = RectF()
  private val scroller = OverScroller(context)

  /**
   * Pixel width of one 0.1 display step. It stays 0 until a non-zero width is laid out, so every
   * reader checks it before dividing.
   */
  private var unitWidthPx = 0f
  /**
   * Kilogram value last reported, or last set in code, so onWeightChanged fires only when the
   * value actually changes.
   */
  private var lastNotified = DEFAULT_WEIGHT_KG
  private var scrollOffset = 0f
  private var isFlinging = false
  private var lastX = 0f
  private var velocityTracker: VelocityTracker? = null
  /**
   * Kilogram weight used while there is no layout. It is refreshed on every scroll so that a
   * resize or unit change can restore the position.
   */
  private var pendingWeight = DEFAULT_WEIGHT_KG
  private var unit = WeightUnit.KILOGRAM
  private var minimumWeightKg = MIN_WEIGHT_KG
  private var maximumWeightKg = MAX_WEIGHT_KG

  var onWeightChanged: ((Float) -> Unit)? = null

  val selectedWeight: Float
    get() {
      if (unitWidthPx <= 0f) return pendingWeight
      // Converts the snapped display value back to kilograms, clamps it to the range, then rounds
      // it to three decimals.
      val kilograms = unit.toKilograms(selectedDisplayWeight)
        .coerceIn(minimumWeightKg, maximumWeightKg)
      return (kilograms * 1000f).roundToInt() / 1000f
    }

  val selectedDisplayWeight: Float
    get() {
      val widthPx = unitWidthPx
      if (widthPx <= 0f) return unit.roundedDisplayValue(pendingWeight)
      // Example: a width of 420 gives unitWidthPx 20, so an offset of 47 is 2.35 steps, which
      // rounds to 2, giving displayMin + 0.2.
      val steps = (scrollOffset / widthPx).roundToInt()
      return displayMin + steps * DISPLAY_STEP
    }

  private val maxScroll: Float
    get() = ((displayMax - displayMin) / DISPLAY_STEP).roundToInt() * unitWidthPx

  private val displayMin: Float
    get() = unit.roundedDisplayValue(minimumWeightKg)

  private val displayMax: Float
    get() = unit.roundedDisplayValue(maximumWeightKg)

  fun setWeight(weight: Float) {
    // Setting lastNotified here means a weight set in code never triggers the callback. Without a
    // layout only pendingWeight is stored, and onSizeChanged applies it later.
    val clamped = weight.coerceIn(minimumWeightKg, maximumWeightKg)
    pendingWeight = clamped
    lastNotified = clamped
    if (unitWidthPx > 0f) {
      scrollOffset = weightToOffset(clamped)
      invalidate()
    }
  }

  internal fun setWeightRange(minimumKg: Float, maximumKg: Float) {
    // The current weight is read before the limits change, because selectedWeight depends on
    // displayMin and on the clamp bounds.
    val current = selectedWeight
    minimumWeightKg = minimumKg
    maximumWeightKg = maximumKg
    setWeight(current)
  }

  fun setUnit(next: WeightUnit) {
    if (next == unit) return
    // The weight is read under the old unit. The offset is then rebuilt because displayMin and the
    // tick positions differ from one unit to another.
    val weight = selectedWeight
    pendingWeight = weight
    unit = next
    lastNotified = weight
    if (unitWidthPx > 0f) {
      scrollOffset = weightToOffset(weight)
    }
    invalidate()
  }

  init {
    isClickable = true
    // Software layer so the indicator's shadow layer is rendered.
    setLayerType(LAYER_TYPE_SOFTWARE, null)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    if (w <= 0) return
    // Twenty-one steps span the full width, and the selected tick sits at width / 2.
    unitWidthPx = w / VISIBLE_TICK_COUNT.toFloat()
    // The offset is recomputed from pendingWeight so that a resize keeps the same weight under the
    // indicator.
    scrollOffset = weightToOffset(pendingWeight)
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (unitWidthPx <= 0f) return
    val centerX = width / 2f
    val baseline = height * 0.52f
    val labelBaseline = height - getDp(4f)
    val totalSteps = ((displayMax - displayMin) / DISPLAY_STEP).roundToInt()
    // Only ticks around the visible area are drawn.
    val firstVisible = ((scrollOffset - width / 2f) / unitWidthPx).toInt() - 2
    // Two extra steps on each side let ticks that are partly off the edge still draw. The loop
    // clamps the range to 0..totalSteps.
    val lastVisible = ((scrollOffset + width / 2f) / unitWidthPx).toInt() + 2
    for (step in firstVisible.coerceAtLeast(0)..lastVisible.coerceAtMost(totalSteps)) {
      val tickWeight = displayMin + step * DISPLAY_STEP
      // Step s sits s * unitWidthPx from the ruler's start, shifted by scrollOffset, so the step
      // whose offset equals scrollOffset lands on centerX.
      val x = centerX + step * unitWidthPx - scrollOffset
      val major = isMajorTick(tickWeight)
      val half = isHalfTick(tickWeight)
      // These local height and width values shadow the View's own properties inside the loop.
      val height = when {
        major -> getDp(22f)
        half -> getDp(16f)
        else -> getDp(10f)
      }
      val width = when {
        major || half -> getDp(3.5f)
        else -> getDp(3f)
      }
      val left = x - width / 2f
      val top = baseline - height
      val right = x + width / 2f
      val bottom = baseline
      tickRect.set(left, top, right, bottom)
      canvas.drawRoundRect(tickRect, width / 2f, width / 2f, tickPaint)
      if (major || half) {
        canvas.drawText(tickWeight.formatLabel(), x, labelBaseline, labelPaint)
      }
    }
    val indicatorWidth = getDp(INDICATOR_WIDTH_DP)
    val indicatorHeight = getDp(INDICATOR_HEIGHT_DP)
    // The indicator is centred 11dp above the baseline, which is the middle of a 22dp major tick.
    val indicatorCenterY = baseline - getDp(11f)
    indicatorRect.set(
      centerX - indicatorWidth / 2f,
      indicatorCenterY - indicatorHeight / 2f,
      centerX + indicatorWidth / 2f,
      indicatorCenterY + indicatorHeight / 2f,
    )
    // The filled shape with its shadow is drawn first, and the white stroke border is drawn over
    // it.
    canvas.drawRoundRect(indicatorRect, indicatorWidth / 2f, indicatorWidth / 2f, indicatorPaint)
    canvas.drawRoundRect(indicatorRect, indicatorWidth / 2f, indicatorWidth / 2f, borderPaint)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Stops parent containers from intercepting the drag until the finger lifts.
        parent.requestDisallowInterceptTouchEvent(true)
        scroller.abortAnimation()
        isFlinging = false
        velocityTracker = VelocityTracker.obtain().also { it.addMovement(event) }
        lastX = event.x
        return true
      }

      MotionEvent.ACTION_MOVE -> {
        velocityTracker?.addMovement(event)
        // Moving the finger left gives a positive delta, which advances the ruler toward larger
        // values.
        val delta = lastX - event.x
        lastX = event.x
        setScrollOffset(scrollOffset + delta)
        return true
      }

      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        velocityTracker?.let { tracker ->
          tracker.addMovement(event)
          // Velocity is in pixels per second. Anything above MIN_FLING_VELOCITY (80) starts a
          // fling; slower releases snap to the nearest tick.
          tracker.computeCurrentVelocity(1_000)
          val velocityX = tracker.xVelocity
          tracker.recycle()
          if (abs(velocityX) > MIN_FLING_VELOCITY) {
            // The velocity is negated because the offset moves opposite to the finger.
            fling(-velocityX.toInt())
          } else {
            settleToNearest()
          }
        } ?: run {
          // This path is reached when no tracker exists, for example when no ACTION_DOWN came
          // first.
          settleToNearest()
        }
        velocityTracker = null
        parent.requestDisallowInterceptTouchEvent(false)
        return true
      }
    }
    return true
  }

  override fun computeScroll() {
    // Each frame feeds the scroller's position through setScrollOffset, so the callback also fires
    // during flings and settle animations.
    if (scroller.computeScrollOffset()) {
      setScrollOffset(scroller.currX.toFloat())
      postInvalidateOnAnimation()
    } else if (isFlinging) {
      isFlinging = false
      settleToNearest()
    }
  }

  private fun fling(velocityX: Int) {
    isFlinging = true
    // The scroll is bounded to 0..maxScroll horizontally, with y fixed at 0.
    scroller.fling(
      scrollOffset.toInt(),
      0,
      velocityX,
      0,
      0,
      maxScroll.toInt(),
      0,
      0,
    )
    postInvalidateOnAnimation()
  }

  private fun settleToNearest() {
    isFlinging = false
    if (unitWidthPx <= 0f) return
    // Example: with unitWidthPx 20 and an offset of 47, the target is 40 and the delta is -7, so
    // the snap animates over 180 ms. Under one pixel, it snaps at once and notifies.
    val target = (scrollOffset / unitWidthPx).roundToInt() * unitWidthPx
    val clampedTarget = target.coerceIn(0f, maxScroll)
    val delta = clampedTarget - scrollOffset
    if (abs(delta) < 1f) {
      scrollOffset = clampedTarget
      pendingWeight = selectedWeight
      notifyIfChanged()
      invalidate()
    } else {
      scroller.startScroll(
        scrollOffset.toInt(),
        0,
        delta.toInt(),
        0,
        SETTLE_DURATION_MS,
      )
      postInvalidateOnAnimation()
    }
  }

  private fun setScrollOffset(value: Float) {
    scrollOffset = value.coerceIn(0f, maxScroll)
    // pendingWeight follows every scroll so that a later resize or unit change restores this
    // position.
    pendingWeight = selectedWeight
    notifyIfChanged()
    invalidate()
  }

  private fun notifyIfChanged() {
    val current = selectedWeight
    // Comparing floats exactly is reliable here because selectedWeight is already rounded to three
    // decimals.
    if (current != lastNotified) {
      lastNotified = current
      onWeightChanged?.invoke(current)
    }
  }

  private fun weightToOffset(weight: Float): Float {
    val displayWeight = unit.roundedDisplayValue(weight)
    return ((displayWeight - displayMin) / DISPLAY_STEP).roundToInt() * unitWidthPx
  }

  private fun isMajorTick(weight: Float): Boolean {
    // Rounding to tenths absorbs float error. For example, 72.5 gives 725, which is a half tick
    // but not a major one; 72.0 gives 720, which is a major tick.
    val tenths = (weight * 10f).roundToInt()
    return tenths % 10 == 0
  }

  private fun isHalfTick(weight: Float): Boolean {
    val tenths = (weight * 10f).roundToInt()
    return tenths % 5 == 0 && tenths % 10 != 0
  }

  private fun Float.formatLabel(): String {
    val tenths = (this * 10f).roundToInt()
    return if (tenths % 10 == 0) {
      (tenths / 10).toString()
    } else {
      // Locale.US keeps a dot as the decimal separator whatever the device locale.
      String.format(Locale.US, "%.1f", this)
    }
  }

  private fun getDp(dp: Float): Float {
    return dp * resources.displayMetrics.density
  }

  private fun tickPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = TICK_COLOR
    style = Paint.Style.FILL
  }

  private fun labelPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = LABEL_COLOR
    textAlign = Paint.Align.CENTER
    textSize = getDp(12f)
  }

  private fun indicatorPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = context.getColor(R.color.brand_primary)
    style = Paint.Style.FILL
    setShadowLayer(
      getDp(SHADOW_RADIUS_DP),
      0f,
      getDp(SHADOW_DY_DP),
      SHADOW_COLOR,
    )
  }

  private fun borderPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
    style = Paint.Style.STROKE
    strokeWidth = getDp(BORDER_WIDTH_DP)
  }

  companion object {
    /**
     * Each tick and each scroll step stands for 0.1 of the display unit.
     */
    private const val DISPLAY_STEP = 0.1f
    private const val MIN_FLING_VELOCITY = 80
    private const val SETTLE_DURATION_MS = 180

    private val TICK_COLOR = 0xFFE2E2E2.toInt()
    private val LABEL_COLOR = 0xFFB5B5B5.toInt()
    private val SHADOW_COLOR = 0x3A000000
    private const val VISIBLE_TICK_COUNT = 21
    private const val SHADOW_RADIUS_DP = 5f
    private const val SHADOW_DY_DP = 1.5f
    private const val INDICATOR_WIDTH_DP = 10f
    private const val INDICATOR_HEIGHT_DP = 32f
    private const val BORDER_WIDTH_DP = 1.5f

    /**
     * Default kilogram bounds and starting weight; setWeightRange can replace the bounds.
     */
    const val MIN_WEIGHT_KG = 30f
    const val MAX_WEIGHT_KG = 200f
    const val DEFAULT_WEIGHT_KG = 50f
  }
}
