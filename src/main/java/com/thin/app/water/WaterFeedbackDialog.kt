/*
 * The success card shown after water is added: the day's total against the goal, how many times
 * water was recorded and, when this add reached the goal, the streak of goal days. OK closes it.
 * The feedback travels in the arguments as its fields, so a recreated dialog shows the same card.
 */
package com.thin.app.water

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.thin.app.R
import com.thin.app.core.common.dp

/**
 * The card is built only from the arguments that newInstance writes, so it must be created through
 * newInstance.
 */
class WaterFeedbackDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val context = requireContext()
        // The flag picks both the image and the title and subtitle texts.
        val goalReached = args.getBoolean(ARG_GOAL_REACHED)
        val card = context.waterColumn().apply {
            gravity = Gravity.CENTER_HORIZONTAL
            background = waterSurface(0xFFFFFFFF.toInt(), 20)
            setPadding(20.dp, 20.dp, 20.dp, 20.dp)
        }
        card.addView(
            ImageView(context).apply {
                setImageResource(if (goalReached) R.drawable.img_water_goal_reached else R.drawable.img_water_feedback_success)
            },
            LinearLayout.LayoutParams(96.dp, 96.dp),
        )
        card.addView(context.waterLabel(getString(if (goalReached) R.string.water_feedback_goal_title else R.string.water_feedback_title), 18f))
        card.addView(context.waterLabel(getString(if (goalReached) R.string.water_feedback_goal_subtitle else R.string.water_feedback_subtitle), 12f))
        // Missing values (a failed re-read of the day) leave their rows out.
        val total = args.getInt(ARG_TOTAL, -1).takeIf { it >= 0 }
        total?.let { card.addView(row(getString(R.string.water_feedback_today), getString(R.string.water_feedback_ml, it.toString()))) }
        // The goal row always appears, because newInstance stores the goal without the -1 marker.
        card.addView(row(getString(R.string.water_feedback_target), getString(R.string.water_feedback_ml, args.getInt(ARG_GOAL).toString())))
        // A count of 0 still shows; only the -1 marker hides the row.
        args.getInt(ARG_COUNT, -1).takeIf { it >= 0 }?.let {
            card.addView(row(getString(R.string.water_feedback_selected_day), getString(R.string.water_feedback_count, it.toString())))
        }
        // A streak shows only above zero, so a streak of 0 is left out as well as a missing one.
        args.getInt(ARG_STREAK, -1).takeIf { it > 0 }?.let {
            card.addView(row(getString(R.string.water_feedback_streak), getString(R.string.water_feedback_days, it.toString())))
        }
        val ok = context.waterButton(getString(R.string.water_feedback_ok)).apply { setOnClickListener { dismiss() } }
        card.addView(ok, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp).apply { topMargin = 16.dp })
        // The theme makes the dialog window transparent, leaving the rounded white card as the
        // only visible surface.
        return Dialog(context, R.style.Theme_JinRiQingKa_TransparentDialog).apply { setContentView(card) }
    }

    /**
     * The label and the value each take half the width through equal weights.
     */
    private fun row(label: String, value: String): LinearLayout =
        LinearLayout(requireContext()).apply {
            setPadding(0, 8.dp, 0, 0)
            addView(context.waterLabel(label, 13f), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(context.waterLabel(value, 13f), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }

    companion object {
        private const val ARG_TOTAL = "total_ml"
        private const val ARG_GOAL = "goal_ml"
        private const val ARG_GOAL_REACHED = "goal_reached"
        private const val ARG_COUNT = "count"
        private const val ARG_STREAK = "streak"

        /**
         * A Bundle cannot hold a null Int, so each missing value is stored as -1, which
         * onCreateDialog reads back as absent.
         */
        fun newInstance(feedback: WaterFeedback): WaterFeedbackDialog = WaterFeedbackDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_TOTAL, feedback.totalMl ?: -1)
                putInt(ARG_GOAL, feedback.goalMl)
                putBoolean(ARG_GOAL_REACHED, feedback.goalReached)
                putInt(ARG_COUNT, feedback.count ?: -1)
                putInt(ARG_STREAK, feedback.streak ?: -1)
            }
        }
    }
}
