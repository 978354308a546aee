/*
 * Full-screen dialog shown when a fast reaches its target. It reads the pending completion from the
 * fasting tab's view model: the duration, the plan and how much of the plan was done. Saving sends
 * the completion through the view model; the dialog closes by itself once the completion is gone,
 * so a failed save leaves it open for another try. Closing drops the pending completion.
 */
package com.thin.app.fasting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.animation.LoopingWebpAnimation
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.FragmentFastingSuccessBinding
import kotlinx.coroutines.launch

class FastingSuccessDialog : DialogFragment() {
    /**
     * Shared with FastingFragment, which shows this dialog in its child fragment manager.
     */
    private val viewModel: FastingViewModel by viewModels({ requireParentFragment() })
    private var mascotAnimation: LoopingWebpAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_JinRiQingKa_FastingSuccess)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentFastingSuccessBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentFastingSuccessBinding.bind(view)
        mascotAnimation = LoopingWebpAnimation(binding.successIllustration, R.raw.fasting_success_mascot, R.drawable.img_fasting_success)
        binding.closeSuccess.setDebouncedClickListener {
            viewModel.dismissCompletion()
            dismiss()
        }
        binding.successSave.setDebouncedClickListener { viewModel.saveCompletion() }
        binding.successHistory.setDebouncedClickListener {
            startActivity(Intent(requireContext(), FastingHistoryActivity::class.java))
        }
        binding.successShare.setDebouncedClickListener {
            val completion = viewModel.state.value.completion ?: return@setDebouncedClickListener
            val summary = getString(R.string.fasting_share_summary, fastingMetricDuration(requireContext(), completion.duration, 1f, true))
            startActivity(
                Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, summary), getString(R.string.fasting_share))
            )
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    // The completion is cleared by a successful save or by the view model, which
                    // ends this dialog's job.
                    val completion = state.completion ?: return@collect dismissAllowingStateLoss()
                    val planSeconds = completion.plan.plan.fastingSeconds.coerceAtLeast(1L)
                    binding.successDuration.text = fastingMetricDuration(requireContext(), completion.duration, 1f, true)
                    binding.successPlan.text = completion.plan.plan.name
                    binding.successRate.text = "${(completion.duration * 100 / planSeconds).coerceAtLeast(0L)}%"
                    binding.successSave.isEnabled = !state.planBusy
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mascotAnimation?.play()
    }

    override fun onStop() {
        mascotAnimation?.cancel()
        super.onStop()
    }

    override fun onDestroyView() {
        mascotAnimation = null
        super.onDestroyView()
    }
}
