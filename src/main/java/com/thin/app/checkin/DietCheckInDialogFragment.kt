/*
 * Shows a full-screen celebration dialog after a diet check-in. newInstance flattens a payload
 * into two date lists and a day count in the arguments, and onViewCreated reads them back to fill
 * the title and a seven-cell week row. It then posts playEntrance so the staggered animations
 * start after layout. onStart makes the window edge-to-edge with transparent system bars each time
 * the dialog starts. The binding and mascot animation exist only until onDestroyView, and every
 * dismissal sends RESULT_DISMISSED to the parent fragment manager.
 */
package com.thin.app.checkin

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import com.thin.app.R
import com.thin.app.animation.LoopingWebpAnimation
import com.thin.app.databinding.DialogDietCheckInBinding

class DietCheckInDialogFragment : DialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; playEntrance returns early when it is
     * null.
     */
    private var binding: DialogDietCheckInBinding? = null
    /**
     * Created in onViewCreated and cancelled in onDestroyView so the looping animation does not
     * outlive the view.
     */
    private var mascotAnimation: LoopingWebpAnimation? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the check-in theme instead of the default dialog theme, and removes the title so
        // the layout gets the whole window.
        return Dialog(requireContext(), R.style.Theme_JinRiQingKa_CheckIn).also { dialog ->
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflated = DialogDietCheckInBinding.inflate(inflater, container, false)
        binding = inflated
        return inflated.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key reads as 0 and negative values clamp to 0, so the title never shows a
        // negative count.
        val totalDays = requireArguments().getInt(ARG_TOTAL_DAYS).coerceAtLeast(0)
        // A set gives fast lookups in renderWeek; if the list is absent the set is empty and every
        // day renders unchecked.
        val checkedDates = requireArguments().getStringArrayList(ARG_CHECKED_DATES)?.toSet().orEmpty()
        // An absent list becomes empty; renderWeek still draws all seven cells, all unchecked.
        val weekDates = requireArguments().getStringArrayList(ARG_WEEK_DATES).orEmpty()
        val currentBinding = binding ?: return

        currentBinding.checkInTitle.text = titleText(totalDays)
        renderWeek(currentBinding.checkInWeek, weekDates, checkedDates)
        // dismissAllowingStateLoss does not throw if the tap arrives after state is saved; the
        // dismissal still runs through onDismiss.
        currentBinding.checkInContinue.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The mascot stays invisible and empty until playEntrance fades it in and starts the
        // animation built below.
        currentBinding.checkInMascot.alpha = 0f
        currentBinding.checkInMascot.setImageDrawable(null)
        mascotAnimation = LoopingWebpAnimation(
            currentBinding.checkInMascot,
            R.raw.diet_check_in_mascot,
            R.drawable.img_diet_check_in_mascot
        )
        // Posting defers the entrance until the root has been laid out; by then the view may be
        // gone, which playEntrance checks.
        currentBinding.checkInRoot.post {
            playEntrance()
        }
    }

    override fun onStart() {
        super.onStart()
        // Full-screen, edge-to-edge window with transparent system bars
        dialog?.window?.apply {
            // Content is drawn behind the status and navigation bars, and the transparent
            // background leaves the backdrop to the layout.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT

            // Cutout mode exists from API 28; short-edges mode lets the window extend into a notch
            // area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes = attributes.apply {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            // From API 29 the system may add a scrim behind the bars; turning it off keeps them
            // fully transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isStatusBarContrastEnforced = false
                isNavigationBarContrastEnforced = false
            }

            val insetsController = WindowCompat.getInsetsController(this, decorView)
            // Light bar appearance gives dark icons over the light content behind them.
            insetsController.isAppearanceLightStatusBars = true
            insetsController.isAppearanceLightNavigationBars = true
            // Sets the window to fill the screen in both directions.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // ADJUST_NOTHING keeps the layout from resizing or shifting when an input method
            // appears.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    override fun onDestroyView() {
        // The animation is cancelled while its view still exists, then both references are
        // dropped.
        mascotAnimation?.cancel()
        mascotAnimation = null
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Sent before super on every dismissal, whatever closed the dialog; the bundle is empty
        // because only the event itself matters.
        parentFragmentManager.setFragmentResult(RESULT_DISMISSED, bundleOf())
        super.onDismiss(dialog)
    }

    private fun titleText(days: Int): CharSequence {
        // The day number is formatted into the string, then its first occurrence gets the accent
        // color and a size of 30dp. For example, days 12 styles the first "12" in the text. If the
        // formatted text does not contain the digits, the title is returned unstyled.
        val text = getString(R.string.diet_check_in_title, days)
        val dayText = days.toString()
        val dayIndex = text.indexOf(dayText)
        return SpannableString(text).apply {
            if (dayIndex >= 0) {
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#7F9853")),
                    dayIndex,
                    dayIndex + dayText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    AbsoluteSizeSpan(30, true),
                    dayIndex,
                    dayIndex + dayText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Labels run Monday to Sunday, and each label's index pairs with the same index in weekDates,
     * so weekDates must start on Monday. For example, if weekDates[2] is in checkedDates, the
     * Wednesday cell is checked. Indexes past the end of the list give null, so that day renders
     * unchecked.
     */
    private fun renderWeek(
        container: LinearLayout,
        weekDates: List<String>,
        checkedDates: Set<String>
    ) {
        val labels = intArrayOf(
            R.string.diet_check_in_monday,
            R.string.diet_check_in_tuesday,
            R.string.diet_check_in_wednesday,
            R.string.diet_check_in_thursday,
            R.string.diet_check_in_friday,
            R.string.diet_check_in_saturday,
            R.string.diet_check_in_sunday
        )
        // Clears earlier cells so calling this again does not add duplicates.
        container.removeAllViews()
        labels.forEachIndexed { index, labelRes ->
            val recordDate = weekDates.getOrNull(index)
            val checked = recordDate != null && checkedDates.contains(recordDate)
            val cell = LinearLayout(requireContext()).apply {
                gravity = Gravity.CENTER
                orientation = LinearLayout.VERTICAL
            }
            // The label is 16dp tall with 8sp text, and its color follows the checked state.
            cell.addView(
                TextView(cell.context).apply {
                    setText(labelRes)
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    setTextColor(Color.parseColor(if (checked) "#7F9853" else "#9C9C9C"))
                    textSize = 8f
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(16)
                )
            )
            // The icon must be the cell's second child, because playEntrance reads getChildAt(1)
            // to find it.
            cell.addView(
                ImageView(cell.context).apply {
                    // The tag marks the icons that playEntrance pops in
                    tag = if (checked) TAG_CHECKED else null
                    contentDescription = null
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(
                        if (checked) R.drawable.ic_diet_check_in_done else R.drawable.ic_diet_check_in_empty
                    )
                },
                LinearLayout.LayoutParams(dp(30), dp(30)).apply {
                    topMargin = dp(3)
                }
            )
            // Zero width with weight 1 gives seven equal columns.
            container.addView(
                cell,
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            )
        }
    }

    /**
     * Resets every animated view to its start state, then starts staggered animations. The
     * background fades over 0–260ms, the mascot runs 80–600ms, the card 250–610ms and the button
     * 430–730ms. Checked icons pop in from 400ms on.
     */
    private fun playEntrance() {
        val currentBinding = binding ?: return
        currentBinding.checkInBackground.alpha = 0f
        // The mascot is moved up by 36dp and this offset is never animated back. At density 3, for
        // example, it sits 108px higher.
        val mascotOffsetY = -dp(MASCOT_OFFSET_Y_DP).toFloat()
        currentBinding.checkInMascot.alpha = 0f
        // The mascot starts at 0.936 (0.72 × 1.3) and overshoots slightly on its way to 1.3.
        currentBinding.checkInMascot.scaleX = 0.72f * MASCOT_DISPLAY_SCALE
        currentBinding.checkInMascot.scaleY = 0.72f * MASCOT_DISPLAY_SCALE
        currentBinding.checkInMascot.translationY = mascotOffsetY
        currentBinding.checkInCard.alpha = 0f
        currentBinding.checkInCard.translationY = dp(24).toFloat()
        currentBinding.checkInContinue.alpha = 0f
        currentBinding.checkInContinue.translationY = dp(12).toFloat()

        currentBinding.checkInBackground.animate()
            .alpha(1f)
            .setDuration(260)
            .start()

        currentBinding.checkInMascot.animate()
            .alpha(1f)
            .scaleX(MASCOT_DISPLAY_SCALE)
            .scaleY(MASCOT_DISPLAY_SCALE)
            .setStartDelay(80)
            .setDuration(520)
            .setInterpolator(OvershootInterpolator(0.8f))
            .start()
        // The looping animation starts alongside the fade-in, while the mascot is still
        // transparent.
        mascotAnimation?.play()

        currentBinding.checkInCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(250)
            .setDuration(360)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .start()

        currentBinding.checkInContinue.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(430)
            .setDuration(300)
            .start()

        // Pop in the checked day icons one after another
        currentBinding.checkInWeek.postDelayed({
            // Cells that are not ViewGroups, and icons without the checked tag, are skipped. Only
            // icons marked in renderWeek animate.
            for (index in 0 until currentBinding.checkInWeek.childCount) {
                val cell = currentBinding.checkInWeek.getChildAt(index) as? ViewGroup ?: continue
                val icon = cell.getChildAt(1)
                if (icon?.tag != TAG_CHECKED) continue
                // The scale is shrunk at once so the icon does not show at full size during its
                // start delay. The keyframes run 0.2 → 1.15 → 1.
                icon.scaleX = 0.2f
                icon.scaleY = 0.2f
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(icon, View.SCALE_X, 0.2f, 1.15f, 1f),
                        ObjectAnimator.ofFloat(icon, View.SCALE_Y, 0.2f, 1.15f, 1f)
                    )
                    duration = 420
                    // The delay comes from the cell's weekday index, not from how many checked
                    // icons came before. For example, with Tuesday and Friday checked, the delays
                    // are 55ms and 220ms after the 400ms post.
                    startDelay = index * 55L
                    interpolator = OvershootInterpolator(0.6f)
                    start()
                }
            }
        }, 400)
    }

    private fun dp(value: Int): Int {
        // The result is truncated: 30dp at density 2.75 gives 82.5, which becomes 82px.
        return (value * resources.displayMetrics.density).toInt()
    }

    companion object {
        /**
         * Public so callers can show the dialog under this tag and listen for the dismissal result
         * key.
         */
        const val TAG = "diet_check_in_success"
        const val RESULT_DISMISSED = "diet_check_in_dismissed"

        private const val ARG_TOTAL_DAYS = "total_days"
        private const val ARG_CHECKED_DATES = "checked_dates"
        private const val ARG_WEEK_DATES = "week_dates"
        /**
         * A tag is compared with != on Any?, which uses String equality here.
         */
        private const val TAG_CHECKED = "checked"
        private const val MASCOT_OFFSET_Y_DP = 36
        private const val MASCOT_DISPLAY_SCALE = 1.3f

        /**
         * Only the day count, the ordered week dates and the subset of checked dates go into the
         * arguments; recordDate and firstRecordToday are dropped.
         */
        fun newInstance(payload: DietCheckInPayload): DietCheckInDialogFragment {
            return DietCheckInDialogFragment().apply {
                arguments = bundleOf(
                    ARG_TOTAL_DAYS to payload.accumulatedDays,
                    ARG_WEEK_DATES to ArrayList(payload.week.map { it.date }),
                    ARG_CHECKED_DATES to ArrayList(payload.week.filter { it.checkedIn }.map { it.date })
                )
            }
        }
    }
}
