/*
 * Shows a full-screen dialog comparing a newly recorded weight with the previous one. The weights
 * travel as kilogram floats in the fragment arguments, which newInstance writes and onViewCreated
 * reads back into a WeightFeedback. bind converts the weights to the stored unit and fills the
 * views for LIGHTER, HEAVIER or SAME. The entrance animation is posted to run afterwards. onStart
 * makes the window edge-to-edge and transparent, and onDestroyView cancels the mascot animation
 * and drops the binding so later callbacks stop early.
 */
package com.thin.app.weight

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import com.thin.app.R
import com.thin.app.animation.LoopingWebpAnimation
import com.thin.app.databinding.DialogWeightFeedbackBinding

import java.util.Locale
import kotlin.math.abs

class WeightFeedbackDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; bind and playEntrance return early
     * when it is null.
     */
    private var binding: DialogWeightFeedbackBinding? = null
    /**
     * Created in bind for the current kind, started in playEntrance and cancelled in
     * onDestroyView.
     */
    private var mascotAnimation: LoopingWebpAnimation? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature must be requested here, before the dialog's content is set.
        return Dialog(requireContext(), R.style.Theme_JinRiQingKa_WeightFeedback).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogWeightFeedbackBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys make Bundle.getFloat return 0f. Because the arguments are kept across
        // recreation, the same values are rebound after a configuration change.
        val feedback = WeightFeedback(
            currentKg = requireArguments().getFloat(ARG_CURRENT_KG),
            previousKg = requireArguments().getFloat(ARG_PREVIOUS_KG),
        )
        bind(feedback)
        // Dismisses without throwing even if the host state has already been saved.
        binding?.feedbackContinue?.setOnClickListener { dismissAllowingStateLoss() }
        // Posting defers the entrance until after this pass, so the start values set in
        // playEntrance replace the laid-out state before the first frame animates.
        binding?.feedbackRoot?.post { playEntrance() }
    }

    /**
     * Runs each time the dialog starts, once its window exists, so these window settings are
     * applied again after every restart.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        // Lets the content draw behind the status and navigation bars. Together with the
        // transparent background and bar colours, this makes the layout fill the whole screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // The cutout mode is only available from API 28. It lets the layout extend into short-edge
        // display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attrs = window.attributes
            attrs.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attrs
        }
        // From API 29 the system may add a scrim behind transparent bars, and turning that off
        // keeps them fully clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Light bar appearance makes the system draw dark icons over the transparent bars.
        insetsController.isAppearanceLightStatusBars = true
        insetsController.isAppearanceLightNavigationBars = true
        // Without MATCH_PARENT the dialog window would wrap its content instead of covering the
        // screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onDestroyView() {
        // The animation is cancelled before the binding is cleared, while its target view still
        // exists.
        mascotAnimation?.cancel()
        mascotAnimation = null
        binding = null
        super.onDestroyView()
    }

    private fun bind(feedback: WeightFeedback) {
        val binding = binding ?: return
        // All displayed numbers are converted from kilograms to the stored unit, and the same
        // symbol is used for every label.
        val unit = WeightUnitStore.load(requireContext())
        val unitSymbol = getString(unit.symbolRes)
        binding.currentValue.text = formatValue(unit.fromKilograms(feedback.currentKg))
        binding.currentUnit.text = unitSymbol
        binding.previousValue.text =
            getString(
                R.string.weight_feedback_previous,
                formatValue(unit.fromKilograms(feedback.previousKg)),
                unitSymbol,
            )
        // The sign is dropped because the direction is shown by the icon and colour chosen per
        // kind.
        val deltaKg = abs(unit.fromKilograms(feedback.deltaKg))
        binding.deltaValue.text =
            getString(
                R.string.weight_feedback_delta,
                formatValue(if (feedback.kind == WeightFeedbackKind.SAME) 0f else deltaKg),
                unitSymbol,
            )

        // Each branch sets the same set of views, so no view keeps a value from another kind. SAME
        // reuses the lighter mascot assets.
        when (feedback.kind) {
            WeightFeedbackKind.LIGHTER -> {
                binding.feedbackMascot.setImageResource(R.drawable.img_weight_feedback_lighter)
                mascotAnimation =
                    LoopingWebpAnimation(
                        target = binding.feedbackMascot,
                        animationRes = R.raw.weight_feedback_lighter,
                        fallbackImageRes = R.drawable.img_weight_feedback_lighter,
                    )
                binding.feedbackTitle.setText(R.string.weight_feedback_lighter_title)
                binding.feedbackSubtitle.setText(R.string.weight_feedback_lighter_subtitle)
                binding.deltaPill.setBackgroundResource(R.drawable.bg_weight_feedback_delta_lighter)
                // isVisible is set explicitly because the SAME branch hides this icon.
                binding.deltaIcon.isVisible = true
                binding.deltaIcon.setImageResource(R.drawable.ic_weight_feedback_down)
                binding.deltaValue.setTextColor(Color.parseColor("#7E9854"))
                binding.advicePanel.setBackgroundResource(R.drawable.bg_weight_feedback_advice_lighter_asset)
                binding.advicePointer.setImageResource(R.drawable.ic_weight_feedback_pointer_lighter)
                // Removes any tint so that only the SAME branch's pointer shows a colour filter.
                binding.advicePointer.clearColorFilter()
                binding.adviceIcon.setImageResource(R.drawable.ic_weight_feedback_crown)
                binding.adviceTitle.setText(R.string.weight_feedback_lighter_advice_title)
                binding.adviceBody.setText(R.string.weight_feedback_lighter_advice_body)
                binding.feedbackContinue.setText(R.string.weight_feedback_lighter_button)
            }
            WeightFeedbackKind.HEAVIER -> {
                binding.feedbackMascot.setImageResource(R.drawable.img_weight_feedback_heavier)
                mascotAnimation =
                    LoopingWebpAnimation(
                        target = binding.feedbackMascot,
                        animationRes = R.raw.weight_feedback_heavier,
                        fallbackImageRes = R.drawable.img_weight_feedback_heavier,
                    )
                binding.feedbackTitle.setText(R.string.weight_feedback_heavier_title)
                binding.feedbackSubtitle.setText(R.string.weight_feedback_heavier_subtitle)
                binding.deltaPill.setBackgroundResource(R.drawable.bg_weight_feedback_delta_heavier)
                binding.deltaIcon.isVisible = true
                binding.deltaIcon.setImageResource(R.drawable.ic_weight_feedback_up)
                binding.deltaValue.setTextColor(Color.parseColor("#FF7748"))
                binding.advicePanel.setBackgroundResource(R.drawable.bg_weight_feedback_advice_heavier_asset)
                binding.advicePointer.setImageResource(R.drawable.ic_weight_feedback_pointer_heavier)
                binding.advicePointer.clearColorFilter()
                binding.adviceIcon.setImageResource(R.drawable.ic_weight_feedback_sad)
                binding.adviceTitle.setText(R.string.weight_feedback_heavier_advice_title)
                binding.adviceBody.setText(R.string.weight_feedback_heavier_advice_body)
                binding.feedbackContinue.setText(R.string.weight_feedback_heavier_button)
            }
            WeightFeedbackKind.SAME -> {
                binding.feedbackMascot.setImageResource(R.drawable.img_weight_feedback_lighter)
                mascotAnimation =
                    LoopingWebpAnimation(
                        target = binding.feedbackMascot,
                        animationRes = R.raw.weight_feedback_lighter,
                        fallbackImageRes = R.drawable.img_weight_feedback_lighter,
                    )
                binding.feedbackTitle.setText(R.string.weight_feedback_same_title)
                binding.feedbackSubtitle.setText(R.string.weight_feedback_same_subtitle)
                binding.deltaPill.setBackgroundResource(R.drawable.bg_weight_feedback_delta_same)
                // isGone removes the icon from layout, so the pill holds only the text.
                binding.deltaIcon.isGone = true
                binding.deltaValue.setTextColor(Color.parseColor("#1D1D1D"))
                binding.advicePanel.setBackgroundResource(R.drawable.bg_weight_feedback_advice_same_asset)
                binding.advicePointer.setImageResource(R.drawable.ic_weight_feedback_pointer_same)
                binding.advicePointer.setColorFilter(Color.parseColor("#F0F0F0"))
                binding.adviceIcon.setImageResource(R.drawable.ic_weight_feedback_cool)
                binding.adviceTitle.setText(R.string.weight_feedback_same_advice_title)
                binding.adviceBody.setText(R.string.weight_feedback_same_advice_body)
                binding.feedbackContinue.setText(R.string.weight_feedback_same_button)
            }
        }
    }

    /**
     * Every view is first moved to a hidden or offset start state and then animated back. On the
     * staggered timeline, the background runs from 0 to 240 ms, the mascot from 70 to 590, the
     * title from 250 to 510, the subtitle from 310 to 570, the card from 330 to 710, and the pill
     * and button from 560 ms until 920 and 860 ms.
     */
    private fun playEntrance() {
        val binding = binding ?: return
        binding.feedbackBackground.alpha = 0f
        binding.feedbackMascot.alpha = 0f
        binding.feedbackMascot.scaleX = 0.72f
        binding.feedbackMascot.scaleY = 0.72f
        binding.feedbackTitle.alpha = 0f
        binding.feedbackSubtitle.alpha = 0f
        binding.feedbackCard.alpha = 0f
        // The offset is converted to pixels. At a density of 2.75, dp(24) gives 66 pixels, which
        // the card then slides up from.
        binding.feedbackCard.translationY = dp(24).toFloat()
        binding.feedbackContinue.alpha = 0f
        binding.feedbackContinue.translationY = dp(12).toFloat()
        binding.deltaPill.scaleX = 0.75f
        binding.deltaPill.scaleY = 0.75f

        binding.feedbackBackground.animate()
            .alpha(1f)
            .setDuration(240L)
            .start()
        binding.feedbackMascot.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(70L)
            .setDuration(520L)
            .setInterpolator(OvershootInterpolator(0.8f))
            .start()
        // Starts the frame animation with the same 70 ms delay as the mascot fade, so the two
        // begin together.
        mascotAnimation?.play(startDelayMillis = 70L)
        binding.feedbackTitle.animate()
            .alpha(1f)
            .setStartDelay(250L)
            .setDuration(260L)
            .start()
        binding.feedbackSubtitle.animate()
            .alpha(1f)
            .setStartDelay(310L)
            .setDuration(260L)
            .start()
        binding.feedbackCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(330L)
            .setDuration(380L)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .start()
        binding.deltaPill.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(560L)
            .setDuration(360L)
            .setInterpolator(OvershootInterpolator(1.1f))
            .start()
        binding.feedbackContinue.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(560L)
            .setDuration(300L)
            .start()
    }

    private fun formatValue(value: Float): String {
        // Locale.US guarantees a dot separator, so removeSuffix can match. For example, 72.0 gives
        // "72.0" and then "72", 72.46 gives "72.5", and 0f gives "0".
        return String.format(Locale.US, "%.1f", value).removeSuffix(".0")
    }

    private fun dp(value: Int): Int {
        // Multiplies by the screen density and truncates toward zero.
        return (value * resources.displayMetrics.density).toInt()
    }

    companion object {
        /**
         * Used as the fragment tag when the dialog is shown.
         */
        const val TAG = "weight_record_feedback"
        private const val ARG_CURRENT_KG = "current_kg"
        private const val ARG_PREVIOUS_KG = "previous_kg"

        /**
         * Only the two kilogram values are stored. The kind and the delta are rebuilt from them by
         * WeightFeedback in onViewCreated.
         */
        fun newInstance(feedback: WeightFeedback): WeightFeedbackDialogFragment {
            return WeightFeedbackDialogFragment().apply {
                arguments =
                    bundleOf(
                        ARG_CURRENT_KG to feedback.currentKg,
                        ARG_PREVIOUS_KG to feedback.previousKg,
                    )
            }
        }
    }
}
