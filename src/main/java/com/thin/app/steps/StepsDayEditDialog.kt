/*
 * Builds and runs a dialog where the user corrects one day's step total and active minutes, seeded
 * from the given state, with a live preview of distance and calories drawn from the estimate.
 * onCreate assembles the whole view tree in code through small builder helpers. Each helper adds
 * its views to a parent and hands back the widget the caller must read or update. Both text fields
 * feed one update closure that redraws the preview on every edit. Save validates both fields,
 * locks the dialog and runs the suspend saveDay callback on the host activity's lifecycle scope,
 * then either dismisses or shows a toast on failure.
 */
package com.thin.app.steps

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.ext.setDebouncedClickListener

import java.text.NumberFormat
import java.util.concurrent.CancellationException

import kotlin.math.min

import kotlinx.coroutines.launch

/**
 * saveDay is invoked only after both inputs pass validation. It runs on host.lifecycleScope, so it
 * is cancelled with the activity rather than with this dialog.
 */
class StepsDayEditDialog(
    private val host: StepsStatsActivity,
    private val state: StepsStatsUiState,
    private val estimate: WalkingEstimate,
    private val saveDay: suspend (steps: Long, durationMinutes: Int) -> Unit,
) : Dialog(host) {
    /**
     * Colors are resolved once from the host at construction and reused by every helper; label
     * falls back to this one when no color is passed.
     */
    private val primaryTextColor = ContextCompat.getColor(host, R.color.home_text_primary)
    private val secondary = ContextCompat.getColor(host, R.color.home_text_secondary)
    private val green = ContextCompat.getColor(host, R.color.brand_primary)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView further down, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(getDp(18), getDp(22), getDp(18), getDp(18))
            // Lets the container itself take focus, so the requestFocus call near the end lands
            // here instead of on the steps field, and the keyboard stays closed on open.
            isFocusableInTouchMode = true
        }
        content.addView(label(R.string.steps_edit_title, 17f).apply {
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
        }, row())
        content.addView(label(R.string.steps_edit_description, 12f, secondary).apply {
            gravity = Gravity.CENTER
        }, row(top = 8))

        // Steps allow up to 10 digits, while minutes are capped at 4 digits, so the range checks
        // below must reject 1441 to 9999.
        val steps = addField(content, R.string.steps_stats_title, R.string.home_steps_unit, state.totalSteps, 10)
        val braceletMinutes = state.durationMinutes
        val minutes = addField(
            content,
            R.string.steps_edit_duration,
            R.string.steps_edit_minutes,
            braceletMinutes,
            4,
        )
        content.addView(
            label(R.string.steps_edit_duration_hint, 12f, secondary),
            row(top = 8),
        )
        val preview = LinearLayout(context)
        val distanceValue = addMetric(preview, R.string.steps_edit_distance)
        val caloriesValue = addMetric(preview, R.string.steps_edit_calories, showRecalculationBadge = true)
        content.addView(preview, row(top = 16))

        val format = NumberFormat.getIntegerInstance()
        // Empty or unparsable input shows a dash rather than a number, and calories also show a
        // dash when the estimate returns null for the entered minutes. For example, minutes "1500"
        // fails the 0..1440 check, so calories reads "—" while distance still follows the steps.
        val update = {
            val enteredSteps = steps.text.toString().toLongOrNull()
            // A day has at most 1440 minutes.
            val enteredMinutes = minutes.text.toString().toIntOrNull()?.takeIf { it in 0..1440 }
            distanceValue.text = enteredSteps?.let {
                // The formatted distance is destructured into a value string and a unit string,
                // which metricText then styles.
                formatStepsDistance(estimate.distanceKm(it)).let { (v, u) -> metricText(v, u) }
            } ?: "—"
            caloriesValue.text = enteredMinutes?.let { durationMinutes ->
                estimate.calories(durationMinutes)?.let { calories ->
                    metricText(format.format(calories), "kcal")
                }
            } ?: "—"
        }
        // Both watchers act only in afterTextChanged, so the preview recomputes once per edit
        // using the final text.
        steps.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = update()
        })
        minutes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = update()
        })
        // Fills the preview from the seeded values before any edit, since the watchers fire only
        // on change.
        update()

        val actions = LinearLayout(context)
        // addButton gives a start margin only to buttons after the first, so cancel sits flush and
        // save is spaced getDp(12) from it.
        val cancel = addButton(actions, R.string.common_confirm_cancel, primaryTextColor, 0xFFF1F1F1.toInt())
        val save = addButton(actions, R.string.steps_edit_save, Color.WHITE, green)
        content.addView(actions, row(top = 16))

        cancel.setDebouncedClickListener { dismiss() }
        save.setDebouncedClickListener {
            // Only values that fit in an Int and are non-negative pass. For example, 3000000000
            // fits the 10-digit filter but toIntOrNull returns null, so the invalid-steps error is
            // set and nothing is saved.
            val value = steps.text.toString().toIntOrNull()?.takeIf { it >= 0 }?.toLong()
            if (value == null) {
                steps.error = context.getString(R.string.steps_edit_invalid_steps)
                return@setDebouncedClickListener
            }
            // Uses the same 0..1440 rule as the preview, so a value the preview shows a dash for
            // is also refused here.
            val enteredMinutes = minutes.text.toString().toIntOrNull()?.takeIf { it in 0..1440 }
            if (enteredMinutes == null) {
                minutes.error = context.getString(R.string.steps_edit_invalid_minutes)
                return@setDebouncedClickListener
            }
            // Lock the dialog while the day is being saved.
            save.isEnabled = false
            cancel.isEnabled = false
            // Together with the disabled buttons, this blocks a back-press dismissal and a second
            // save while saveDay is suspended.
            setCancelable(false)
            host.lifecycleScope.launch {
                try {
                    saveDay(value, enteredMinutes)
                    dismiss()
                } catch (cause: CancellationException) {
                    throw cause
                } catch (_: Exception) {
                    // The toast is skipped once the dialog is no longer on screen.
                    if (isShowing) {
                        Toast.makeText(context, R.string.steps_edit_save_failed, Toast.LENGTH_SHORT).show()
                    }
                } finally {
                    // Runs after both success and failure, so a failed save leaves the dialog
                    // usable for another attempt.
                    save.isEnabled = true
                    cancel.isEnabled = true
                    setCancelable(true)
                }
            }
        }

        // The ScrollView lets the content scroll when ADJUST_RESIZE shrinks the window around the
        // keyboard. Its rounded white background stands in for the window background, which is
        // made transparent below.
        setContentView(ScrollView(context).apply {
            background = rounded(Color.WHITE, 22)
            isVerticalScrollBarEnabled = false
            addView(content)
        })
        content.requestFocus()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The width is the smaller of getDp(400) and the screen width minus getDp(48), so
            // narrow screens keep a side margin; the height wraps the content.
            setLayout(min(getDp(400), host.resources.displayMetrics.widthPixels - getDp(48)), LinearLayout.LayoutParams.WRAP_CONTENT)
            // Keeps the keyboard hidden until a field is tapped, and resizes the window for it
            // afterwards.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * Adds a caption, then a rounded bordered row holding a digit-only EditText and a unit label,
     * and returns the EditText for the caller to read and watch. The value is shown via toString,
     * so it has no grouping separators.
     */
    private fun addField(
        parent: LinearLayout,
        title: Int,
        unit: Int,
        value: Number,
        maxLength: Int,
    ): EditText {
        val titleView = label(title, 12f, secondary)
        parent.addView(titleView, row(top = 12))
        val field = EditText(parent.context).apply {
            // A generated id is needed so the caption's labelFor can point at this field for
            // accessibility services.
            id = View.generateViewId()
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
            filters = arrayOf(InputFilter.LengthFilter(maxLength))
            setText(value.toString())
            setTextColor(primaryTextColor)
            textSize = 21f
            // Selecting all on focus lets typing replace the seeded number instead of appending to
            // it.
            setSelectAllOnFocus(true)
            background = null
            setPadding(0, 0, 0, 0)
        }
        titleView.labelFor = field.id
        val fieldRow = LinearLayout(parent.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = rounded(Color.WHITE, 18).apply { setStroke(getDp(1), 0xFFDDDDDD.toInt()) }
            setPadding(getDp(16), 0, getDp(14), 0)
            addView(field, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            addView(label(unit, 12f, secondary))
        }
        parent.addView(fieldRow, row(height = getDp(50), top = 8))
        return field
    }

    /**
     * Adds a tinted card with a caption and an empty value TextView, optionally overlays a corner
     * badge, and returns the value view for update to fill.
     */
    private fun addMetric(
        parent: LinearLayout,
        title: Int,
        showRecalculationBadge: Boolean = false,
    ): TextView {
        val value = TextView(parent.context).apply {
            setTextColor(primaryTextColor)
            textSize = 24f
        }
        val metricHost = FrameLayout(parent.context).apply {
            background = rounded(0xFFEBEFE4.toInt(), 18)
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(getDp(16), getDp(14), getDp(12), getDp(14))
                addView(label(title, 12f))
                addView(value)
            })
            if (showRecalculationBadge) {
                addView(
                    label(R.string.steps_edit_recalculated, 10f, Color.WHITE).apply {
                        gravity = Gravity.CENTER
                        includeFontPadding = false
                        isSingleLine = true
                        setPadding(getDp(8), 0, getDp(8), 0)
                        background = GradientDrawable().apply {
                            setColor(0xFFFFA14B.toInt())
                            // The radius pairs run top-left, top-right, bottom-right, bottom-left,
                            // so only the top-right and bottom-left corners are rounded by
                            // getDp(10).
                            cornerRadii = floatArrayOf(
                                0f, 0f,
                                getDp(10).toFloat(), getDp(10).toFloat(),
                                0f, 0f,
                                getDp(10).toFloat(), getDp(10).toFloat(),
                            )
                        }
                    },
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, getDp(18)).apply {
                        gravity = Gravity.TOP or Gravity.END
                    },
                )
            }
        }
        parent.addView(metricHost, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            // The badge flag doubles as the spacing rule, so only the calories card, which is
            // added second, gets a start margin.
            if (showRecalculationBadge) marginStart = getDp(12)
        })
        return value
    }

    /**
     * Appends the unit after a space and shrinks only the unit. For "12" and "kcal", start is 3
     * and the span covers indexes 3 to 7 at 0.55 of the text size.
     */
    private fun metricText(value: String, unit: String): SpannableStringBuilder {
        return SpannableStringBuilder(value).apply {
            append(" ")
            val start = length
            append(unit)
            setSpan(RelativeSizeSpan(0.55f), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun addButton(
        parent: LinearLayout,
        title: Int,
        textColor: Int,
        backgroundColor: Int,
    ): TextView {
        return label(title, 15f, textColor).apply {
            gravity = Gravity.CENTER
            background = rounded(backgroundColor, 18)
        }.also { button ->
            parent.addView(
                button,
                LinearLayout.LayoutParams(0, getDp(50), 1f).apply {
                    // childCount is read before this button is added, so it counts only the
                    // earlier buttons.
                    if (parent.childCount > 0) marginStart = getDp(12)
                },
            )
        }
    }

    private fun label(res: Int, sizeSp: Float, color: Int = primaryTextColor): TextView {
        return TextView(context).apply {
            setText(res)
            textSize = sizeSp
            setTextColor(color)
        }
    }

    /**
     * top is given in dp and converted with getDp; the width always matches the parent.
     */
    private fun row(height: Int = LinearLayout.LayoutParams.WRAP_CONTENT, top: Int = 0) =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height,
        ).apply { topMargin = getDp(top) }

    /**
     * radiusDp goes through getDp, so the corners scale the same way as the paddings.
     */
    private fun rounded(color: Int, radiusDp: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = getDp(radiusDp).toFloat()
    }
}
