/*
 * Shows a row of week days that can be dragged sideways to move to the previous or next week. A
 * horizontal drag past the touch slop is taken from the children, builds offscreen pages for the
 * neighbouring weeks and shifts everything by offset in dispatchDraw. On release the row either
 * slides a full width and reports the step through onWeekSwipe, or animates back to zero. While
 * either animation runs, settling blocks all touches.
 */
package com.thin.app.home

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.thin.app.R
import com.thin.app.databinding.ItemHomeWeekDayBinding

import kotlin.math.abs
import kotlin.math.max

internal class SwipeWeekRow @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
	/**
	 * Read when a drag starts; its size must equal childCount, or no neighbouring pages are built.
	 */
	var weekDays: () -> List<HomeWeekDay> = { emptyList() }
	var selectedDate: () -> String? = { weekDays().firstOrNull { it.selected }?.date }
	/**
	 * Called with -1 for the previous week and 1 for the next; false damps the drag and skips that
	 * page.
	 */
	var canSwipe: (Int) -> Boolean = { true }
	/**
	 * While null, a release never navigates and always springs back.
	 */
	var onWeekSwipe: ((Int) -> Unit)? = null

	private val slop = ViewConfiguration.get(context).scaledTouchSlop
	private var downX = 0f
	private var downY = 0f
	private var dragging = false
	/**
	 * Horizontal shift of the drawn content, kept within -width..width; a negative value reveals
	 * nextPage.
	 */
	private var offset = 0f
	/**
	 * True from the start of a slide or spring-back until finishSlide, and every touch is
	 * swallowed meanwhile.
	 */
	private var settling = false
	private var slideAnimator: ValueAnimator? = null
	private var previousPage: LinearLayout? = null
	private var nextPage: LinearLayout? = null

	override fun dispatchDraw(canvas: Canvas) {
		val save = canvas.save()
		canvas.clipRect(0, 0, width, height)
		canvas.translate(offset, 0f)
		super.dispatchDraw(canvas)
		// The previous week is drawn one width left of the live children, then the translation is
		// undone so nextPage lands one width right.
		previousPage?.let { page ->
			canvas.translate(-width.toFloat(), 0f)
			page.draw(canvas)
			canvas.translate(width.toFloat(), 0f)
		}
		nextPage?.let { page ->
			canvas.translate(width.toFloat(), 0f)
			page.draw(canvas)
		}
		canvas.restoreToCount(save)
	}

	override fun dispatchTouchEvent(event: MotionEvent): Boolean {
		if (settling) return true
		if (event.actionMasked == MotionEvent.ACTION_DOWN) {
			downX = event.x
			downY = event.y
			dragging = false
			previousPage = null
			nextPage = null
			// Keeps the parent from taking the gesture until its direction is known.
			parent.requestDisallowInterceptTouchEvent(true)
		} else if (event.actionMasked == MotionEvent.ACTION_MOVE && !dragging) {
			val dx = abs(event.x - downX)
			val dy = abs(event.y - downY)
			// A mostly vertical move beyond slop hands the gesture back to the parent.
			if (dy > slop && dy > dx) parent.requestDisallowInterceptTouchEvent(false)
		}
		val handled = super.dispatchTouchEvent(event)
		if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
			parent.requestDisallowInterceptTouchEvent(false)
			dragging = false
		}
		return handled
	}

	override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
		when (event.actionMasked) {
			MotionEvent.ACTION_MOVE -> {
				val dx = abs(event.x - downX)
				val dy = abs(event.y - downY)
				// A mostly horizontal move beyond slop takes the stream from the children, so
				// later moves reach onTouchEvent.
				if (!dragging && dx > slop && dx > dy) {
					preparePages()
					dragging = true
				}
				if (dragging) updateDrag(event.x - downX)
			}
		}
		return dragging
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent): Boolean {
		when (event.actionMasked) {
			MotionEvent.ACTION_MOVE -> {
				// Repeats the intercept test for touches that no child consumed, which arrive here
				// without passing through onInterceptTouchEvent.
				if (!dragging && abs(event.x - downX) > slop && abs(event.x - downX) > abs(event.y - downY)) {
					preparePages()
					dragging = true
				}
				if (dragging) updateDrag(event.x - downX) else return true
			}
			MotionEvent.ACTION_UP -> {
				val dx = event.x - downX
				// Dragging left (dx < 0) means the next week, step 1.
				val weekStep = if (dx < 0f) 1 else -1
				// With width 1000 px and slop 24, the drag must exceed max(48, 120) = 120 px and
				// be mostly horizontal.
				val shouldNavigate = abs(dx) > max(slop * 2f, width * 0.12f) &&
					abs(dx) > abs(event.y - downY) &&
					canSwipe(weekStep) &&
					onWeekSwipe != null
				if (shouldNavigate) {
					settling = true
					// Slides to -width for step 1 so nextPage fills the view; offset returns to
					// zero only after onWeekSwipe has run.
					animateOffset(-weekStep * width.toFloat()) {
						onWeekSwipe?.invoke(weekStep)
						finishSlide()
					}
				} else if (dragging) {
					springBack()
				} else {
					performClick()
					springBack()
				}
			}
			MotionEvent.ACTION_CANCEL -> springBack()
		}
		return true
	}

	private fun updateDrag(dx: Float) {
		val weekStep = if (dx < 0f) 1 else -1
		// 越界时施加阻尼。
		val next = if (canSwipe(weekStep)) dx else dx * 0.2f
		// With no next week, a -200 px drag shows -40 px; the result is clamped to one width
		// either way.
		offset = next.coerceIn(-width.toFloat(), width.toFloat())
		invalidate()
	}

	override fun performClick(): Boolean = super.performClick()

	private fun springBack() {
		settling = true
		animateOffset(0f) { finishSlide() }
	}

	private fun finishSlide() {
		offset = 0f
		settling = false
		previousPage = null
		nextPage = null
		invalidate()
	}

	private fun preparePages() {
		val days = weekDays()
		// createPage copies each child's layout params by index, so a size mismatch or an
		// unmeasured row leaves both pages null.
		if (days.isEmpty() || childCount != days.size || width == 0 || height == 0) return
		previousPage = if (canSwipe(-1)) {
			createPage(shiftedWeekDays(days, -1, selectedDate()))
		} else {
			null
		}
		nextPage = if (canSwipe(1)) {
			createPage(shiftedWeekDays(days, 1, selectedDate()))
		} else {
			null
		}
	}

	private fun createPage(days: List<HomeWeekDay>): LinearLayout {
		val page = LinearLayout(context).apply {
			orientation = HORIZONTAL
			gravity = this@SwipeWeekRow.gravity
			layoutDirection = this@SwipeWeekRow.layoutDirection
			setPadding(
				this@SwipeWeekRow.paddingLeft,
				this@SwipeWeekRow.paddingTop,
				this@SwipeWeekRow.paddingRight,
				this@SwipeWeekRow.paddingBottom,
			)
		}
		days.forEachIndexed { index, day ->
			val binding = ItemHomeWeekDayBinding.inflate(LayoutInflater.from(context), page, false)
			val params = getChildAt(index).layoutParams as LayoutParams
			binding.root.layoutParams = LayoutParams(params)
			binding.weekLabel.setText(day.weekLabelRes)
			binding.dayLabel.text = day.dayOfMonth.toString()
			binding.renderCalorieStatus(day)
			// Only a selected, enabled day gets the brand colour and background; disabled days are
			// faded to 30%.
			val activeColor = day.selected && day.enabled
			val textColor = ContextCompat.getColor(
				context,
				if (activeColor) R.color.brand_primary else R.color.home_week_unselected,
			)
			binding.weekLabel.setTextColor(textColor)
			binding.dayLabel.setTextColor(textColor)
			binding.root.alpha = if (day.enabled) 1f else 0.30f
			if (activeColor) binding.root.setBackgroundResource(R.drawable.bg_home_week_selected)
			page.addView(binding.root)
		}
		// The page is never attached, so it is measured and laid out by hand at the row's exact
		// size before dispatchDraw draws it.
		page.measure(
			MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
		)
		page.layout(0, 0, width, height)
		return page
	}

	/**
	 * Animates offset from its current value to target over 160 ms and runs onFinished when the
	 * animation ends.
	 */
	private fun animateOffset(target: Float, onFinished: () -> Unit) {
		val animator = ValueAnimator.ofFloat(offset, target).apply {
			duration = 160L
			interpolator = DecelerateInterpolator()
			addUpdateListener {
				offset = it.animatedValue as Float
				invalidate()
			}
			addListener(object : AnimatorListenerAdapter() {
				override fun onAnimationEnd(animation: Animator) = onFinished()
			})
		}
		slideAnimator = animator
		animator.start()
	}

	override fun onDetachedFromWindow() {
		// Listeners are removed first so cancel does not run onFinished; finishSlide then resets
		// the state directly.
		slideAnimator?.removeAllListeners()
		slideAnimator?.cancel()
		slideAnimator = null
		finishSlide()
		super.onDetachedFromWindow()
	}
}
