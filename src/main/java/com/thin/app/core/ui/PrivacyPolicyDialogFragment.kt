/*
 * First-start consent dialog: the privacy text with the user agreement and privacy policy as
 * links, and agree / disagree buttons. It cannot be dismissed any other way. The answer is posted
 * as a fragment result under the caller's request key, with "agreed" true or false. Link taps go to
 * the caller's onOpenLink with the link's URL and title; show() reattaches that callback to a
 * dialog restored after recreation instead of adding a second one.
 */
package com.thin.app.core.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.thin.app.core.ui.databinding.DialogPrivacyPolicyBinding

class PrivacyPolicyDialogFragment : DialogFragment() {

    private var onOpenLink: ((url: String, title: String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogPrivacyPolicyBinding.inflate(inflater, container, false)
        val args = requireArguments()
        binding.privacyContent.text = contentWithLinks(
            getString(R.string.user_agreement) to args.getString(ARG_USER_AGREEMENT_URL).orEmpty(),
            getString(R.string.privacy_policy) to args.getString(ARG_PRIVACY_POLICY_URL).orEmpty(),
        )
        binding.privacyContent.movementMethod = LinkMovementMethod.getInstance()
        binding.agreeButton.setOnClickListener { answer(true) }
        binding.disagreeButton.setOnClickListener { answer(false) }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((resources.displayMetrics.widthPixels * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The privacy text with each link title made clickable where it occurs; a title the text does
     * not contain is added on a line of its own.
     */
    private fun contentWithLinks(vararg links: Pair<String, String>): CharSequence {
        val text = SpannableStringBuilder(getString(R.string.privacy_content))
        links.forEach { (title, url) ->
            var start = text.indexOf(title)
            if (start < 0) {
                text.append('\n')
                start = text.length
                text.append(title)
            }
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onOpenLink?.invoke(url, title)
                }
            }, start, start + title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    private fun answer(agreed: Boolean) {
        parentFragmentManager.setFragmentResult(requireArguments().getString(ARG_REQUEST_KEY).orEmpty(), bundleOf(RESULT_AGREED to agreed))
        dismissAllowingStateLoss()
    }

    companion object {
        const val RESULT_AGREED = "agreed"
        private const val TAG = "privacy_policy_dialog"
        private const val ARG_REQUEST_KEY = "requestKey"
        private const val ARG_USER_AGREEMENT_URL = "userAgreementUrl"
        private const val ARG_PRIVACY_POLICY_URL = "privacyPolicyUrl"

        fun show(
            fm: FragmentManager,
            requestKey: String,
            userAgreementUrl: String,
            privacyPolicyUrl: String,
            onOpenLink: (url: String, title: String) -> Unit,
        ) {
            (fm.findFragmentByTag(TAG) as? PrivacyPolicyDialogFragment)?.let { shown ->
                shown.onOpenLink = onOpenLink
                return
            }
            PrivacyPolicyDialogFragment().apply {
                arguments = bundleOf(
                    ARG_REQUEST_KEY to requestKey,
                    ARG_USER_AGREEMENT_URL to userAgreementUrl,
                    ARG_PRIVACY_POLICY_URL to privacyPolicyUrl,
                )
                this.onOpenLink = onOpenLink
            }.show(fm, TAG)
        }
    }
}
