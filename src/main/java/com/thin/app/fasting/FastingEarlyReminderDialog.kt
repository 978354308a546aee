/*
 * Shows a full-screen dialog that asks the user to reconsider ending a fast early. It shows live
 * elapsed and remaining times and the current body stage, and its end button stays disabled until
 * a wait period runs out or the fast's end is reached. newInstance packs the plan times, the
 * reminder kind and a monotonic-clock deadline into the arguments; onViewCreated reads them,
 * builds the views and starts a lifecycle-bound render loop. Confirming dismisses the dialog and
 * publishes a fragment result under TAG carrying INSTANCE, START and ENDED_AT. The mascot
 * animation is created with the view, played in onStart, cancelled in onStop and released in
 * onDestroyView.
 */
package com.thin.app.fasting

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.animation.LoopingWebpAnimation
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.FragmentFastingEarlyReminderBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 提前结束断食时的提醒：显示已断食时长、剩余时长和当前身体阶段，
 * 只有等待期结束或断食已完成时才允许结束。
 */
class FastingEarlyReminderDialog : DialogFragment() {

    /**
     * Lives only between onViewCreated and onDestroyView, so the onStart and onStop calls use safe
     * calls and do nothing when no view exists.
     */
    private var mascotAnimation: LoopingWebpAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which is why it sits in onCreate
        // rather than a later callback.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_JinRiQingKa_FastingSuccess)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentFastingEarlyReminderBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentFastingEarlyReminderBinding.bind(view)
        // requireArguments throws when no bundle was set, so the dialog must be created through
        // newInstance.
        val arguments = requireArguments()
        val start = arguments.getLong(START)
        val end = arguments.getLong(END)
        val contextualDeadline = arguments.getLong(DEADLINE)
        // Throws if the reminder name is absent (requireNotNull) or does not match an
        // EarlyEndReminder constant (valueOf).
        val reminder = EarlyEndReminder.valueOf(requireNotNull(arguments.getString(REMINDER)))
        mascotAnimation = LoopingWebpAnimation(
            target = binding.reminderIllustration,
            animationRes = if (reminder == EarlyEndReminder.GENTLE) {
                R.raw.fasting_early_gentle_mascot
            } else {
                R.raw.fasting_early_strong_mascot
            },
            fallbackImageRes = if (reminder == EarlyEndReminder.GENTLE) {
                R.drawable.img_fasting_early_result_mascot
            } else {
                R.drawable.img_fasting_early_reminder_mascot
            },
        )
        binding.reminderTitle.setText(reminder.title)
        binding.reminderMetrics.background = rounded(Color.WHITE, radiusDp = 24)
        binding.reminderStageCard.background = rounded(Color.WHITE, radiusDp = 24)
        binding.reminderRemainingBadge.background = rounded(0xFFE5E9DC.toInt(), radiusDp = 28)
        // 标签以绿色胶囊显示，后接说明文字。
        binding.reminderStageNote.text = stageLine(
            getString(R.string.fasting_reminder_stage_note),
            getString(R.string.fasting_reminder_stage_note_detail),
        )
        binding.reminderWaterNote.text = stageLine(
            getString(R.string.fasting_reminder_water),
            getString(R.string.fasting_reminder_water_detail),
        )
        // The window draws behind the system bars (see onStart), so the root is padded by the bar
        // insets to keep content out from under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(view) { target, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            target.updatePadding(top = bars.top, bottom = bars.bottom)
            insets
        }
        // Forces an inset dispatch so the listener runs even if insets were already delivered
        // before it was attached.
        ViewCompat.requestApplyInsets(view)
        // 继续按钮只关闭提醒，断食照常进行。
        binding.reminderContinue.setDebouncedClickListener { dismiss() }
        binding.reminderEnd.setDebouncedClickListener {
            val now = fastingNow()
            // Re-checks the same condition that enables the button, using fresh clock reads, so a
            // click that lands just before the next render cannot end the fast while the wait is
            // still running.
            if (now >= end || SystemClock.elapsedRealtime() >= contextualDeadline) {
                dismiss()
                // The result is keyed by TAG; ENDED_AT is the fastingNow value read at click time,
                // not the end time from the plan.
                setFragmentResult(
                    TAG,
                    bundleOf(
                        INSTANCE to arguments.getString(INSTANCE),
                        START to start,
                        ENDED_AT to now,
                    ),
                )
            }
        }
        // -1 never equals a real minute count, so the first render always fills the texts; after
        // that each view updates only when its displayed value changes.
        var shownElapsed = -1L
        var shownRemaining = -1L
        var lastStage: BodyStage? = null
        // Values from fastingNow, start and end are treated as seconds, since elapsed is passed
        // straight in as seconds; both durations are clamped at 0 so clock skew never shows
        // negatives.
        fun render(ended: Long) {
            val elapsed = (ended - start).coerceAtLeast(0)
            val remaining = (end - ended).coerceAtLeast(0)
            // Despite its name this holds whole elapsed minutes, for example 3_725 s / 60 = 62, so
            // the elapsed text is rebuilt once per minute.
            val shownElapsedSeconds = elapsed / 60
            if (shownElapsed != shownElapsedSeconds) {
                shownElapsed = shownElapsedSeconds
                binding.reminderElapsed.text = fastingMetricDuration(
                    context = requireContext(),
                    seconds = elapsed,
                    sizeRatio = 24f / 11f,
                    asElapsed = true,
                )
            }
            // 剩余时间按分钟向上取整。
            val shownRemainingSeconds = (remaining + 59) / 60
            // Example: 61 s left gives (61 + 59) / 60 = 2, displayed as 120 s; only exactly 0 s
            // shows zero.
            if (shownRemaining != shownRemainingSeconds) {
                shownRemaining = shownRemainingSeconds
                binding.reminderRemaining.text = fastingMetricDuration(
                    context = requireContext(),
                    seconds = shownRemainingSeconds * 60,
                    sizeRatio = 20f / 12f,
                )
            }
            // The stage message, title and detail are rebuilt only when the stage for the current
            // elapsed time changes.
            val stage = BodyStage.at(elapsed)
            if (stage != lastStage) {
                lastStage = stage
                val stageName = getString(stage.nameRes)
                binding.reminderMessage.text = getString(reminder.message, stageName)
                binding.reminderStageTitle.text = getString(R.string.fasting_reminder_stage_title, stageName)
                binding.reminderStageDetail.text = stageLine(
                    stageName,
                    getString(stage.description),
                )
            }
            // The deadline is on elapsedRealtime, which keeps counting in deep sleep and ignores
            // wall-clock changes, so the wait cannot be skipped by changing the time.
            val deadline = contextualDeadline - SystemClock.elapsedRealtime()
            // Rounds milliseconds up to seconds: 1_500 ms gives 2, and -500 ms gives 499 / 1_000 =
            // 0. Larger negatives are clamped to 0.
            val deadlineSeconds = ((deadline + 999) / 1_000).coerceAtLeast(0)
            binding.reminderEnd.isEnabled = remaining == 0L || deadlineSeconds == 0L
            // A finished fast wins over the countdown. Otherwise the label shows the seconds still
            // to wait, then a plain give-up text once the wait is over.
            binding.reminderEnd.text = when {
                remaining == 0L -> getString(R.string.fasting_end_now)
                deadlineSeconds > 0L -> {
                    getString(R.string.fasting_give_up_wait, deadlineSeconds)
                }
                else -> getString(R.string.fasting_give_up)
            }
        }
        // Renders once synchronously so the first frame never shows empty texts before the
        // coroutine runs.
        render(fastingNow())
        // repeatOnLifecycle cancels the loop when the view drops below STARTED and restarts it on
        // return, so the loop never updates a stopped or destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    render(fastingNow())
                    // Polls every 200 ms while the button is disabled so the seconds countdown and
                    // enabling happen promptly, and every second once it is enabled.
                    delay(if (binding.reminderEnd.isEnabled) 1_000 else 200)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is shown, so layout and edge-to-edge setup happen
        // in onStart rather than onCreate.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Turning off decor fitting lets the content extend under the bars; light bar
            // appearance keeps the bar icons dark against the light content.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            val controller = WindowCompat.getInsetsController(this, decorView)
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
        mascotAnimation?.play()
    }

    override fun onStop() {
        // Cancelling before super.onStop pairs with the play call in onStart, so the animation
        // runs only while the dialog is visible.
        mascotAnimation?.cancel()
        super.onStop()
    }

    override fun onDestroyView() {
        mascotAnimation = null
        super.onDestroyView()
    }

    /** 把标签渲染为胶囊，后接全角冒号和说明。 */
    private fun stageLine(label: String, detail: String): SpannableStringBuilder {
        // The span covers exactly the label's characters; the colon and detail appended afterwards
        // fall outside it and draw as normal text.
        val span = SpannableStringBuilder(label)
        val green = ContextCompat.getColor(requireContext(), R.color.fasting_green)
        span.setSpan(
            StageLabelSpan(
                textColor = green,
                horizontalPadding = fastingDp(requireContext(), 4).toInt(),
                verticalPadding = fastingDp(requireContext(), 2).toInt(),
            ),
            0,
            span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        span.append('：')
        span.append(detail)
        return span
    }

    /** 以圆角背景和粗体彩色文字绘制标签。 */
    private class StageLabelSpan(
        private val textColor: Int,
        private val horizontalPadding: Int,
        private val verticalPadding: Int,
    ) : ReplacementSpan() {
        /**
         * textPaint is reused for every measure and draw, but it is reset from the line's paint
         * each time so size and other settings follow the surrounding text.
         */
        private val textPaint = Paint()
        private val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x3382955A }

        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?,
        ): Int {
            prepareTextPaint(paint)
            // Widens the line metrics by verticalPadding so the line is tall enough for the pill.
            // For example, ascent -30 and descent 8 with a padding of 2 become -32 and 10, and top
            // and bottom grow to match if needed.
            fm?.let {
                textPaint.getFontMetricsInt(it)
                it.ascent -= verticalPadding
                it.descent += verticalPadding
                it.top = minOf(it.top, it.ascent)
                it.bottom = maxOf(it.bottom, it.descent)
            }
            // The width must match what draw paints. Both go through labelWidth: the ceiling of
            // the bold text width plus padding on each side.
            return labelWidth(text, start, end)
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
        ) {
            prepareTextPaint(paint)
            // The pill spans from ascent to descent around baseline y, plus verticalPadding above
            // and below. This is the same extent getSize reserved.
            val labelTop = y + textPaint.ascent() - verticalPadding
            val labelBottom = y + textPaint.descent() + verticalPadding
            // A radius of half the height turns the rounded rectangle into a full capsule.
            val radius = (labelBottom - labelTop) / 2f
            canvas.drawRoundRect(
                x,
                labelTop,
                x + labelWidth(text, start, end),
                labelBottom,
                radius,
                radius,
                background,
            )
            // The text is shifted by horizontalPadding so it sits centered within the width
            // labelWidth reserved.
            canvas.drawText(text, start, end, x + horizontalPadding, y.toFloat(), textPaint)
        }

        private fun prepareTextPaint(source: Paint) {
            // The paint is copied first so that text size, density and other drawing settings
            // match the surrounding text. Only the typeface and colour are then overridden.
            textPaint.set(source)
            textPaint.typeface = android.graphics.Typeface.create(source.typeface, android.graphics.Typeface.BOLD)
            textPaint.color = textColor
        }

        private fun labelWidth(text: CharSequence, start: Int, end: Int): Int =
            kotlin.math.ceil(textPaint.measureText(text, start, end)).toInt() + horizontalPadding * 2
    }

    /**
     * The corner radius is given in dp and converted to pixels through fastingDp for the current
     * context.
     */
    private fun rounded(color: Int, radiusDp: Int): GradientDrawable = GradientDrawable().apply {
        cornerRadius = fastingDp(requireContext(), radiusDp).toFloat()
        setColor(color)
    }

    companion object {
        /**
         * TAG doubles as the fragment-result request key. INSTANCE, START and ENDED_AT are public
         * because callers read them from the result bundle.
         */
        const val TAG = "fasting_early_reminder"
        const val INSTANCE = "instance"
        const val START = "start"
        const val ENDED_AT = "ended_at"
        private const val END = "end"
        private const val DEADLINE = "deadline"
        private const val REMINDER = "reminder"

        internal fun newInstance(plan: FastingMyPlan, reminder: EarlyEndReminder): FastingEarlyReminderDialog =
            FastingEarlyReminderDialog().apply {
                // The wait deadline is fixed when the dialog is created, not when it is shown.
                // Because it lives in the arguments, it survives recreation of the dialog.
                arguments = bundleOf(
                    INSTANCE to plan.instanceId,
                    START to plan.start,
                    END to plan.end,
                    DEADLINE to SystemClock.elapsedRealtime() + reminder.waitSeconds * 1_000L,
                    REMINDER to reminder.name,
                )
            }
    }
}
