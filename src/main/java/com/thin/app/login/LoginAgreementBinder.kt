/*
 * Binds an agreement checkbox image and a text that holds two tappable document links. The agreed
 * property drives the checkbox through its setter. The init block draws the unchecked state, makes
 * a tap toggle it, and builds the link text. Callers use requireAgreed as a gate: it returns true
 * at once when agreed. Otherwise it shakes the box and either shows a toast or opens a popup,
 * whose confirmation sets agreed and runs a callback.
 */
package com.thin.app.login

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.ext.shake
import com.thin.app.core.common.toast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.web.AppWebActivity

class LoginAgreementBinder(
    private val checkView: ImageView,
    private val textView: TextView,
) {
    /**
     * Every assignment redraws the checkbox, even when the value does not change.
     */
    var agreed: Boolean = false
        set(value) {
            field = value
            render()
        }

    init {
        render()
        checkView.setDebouncedClickListener { toggle() }
        bindAgreementText()
    }

    fun toggle() {
        agreed = !agreed
    }

    /**
     * Returns false even on the popup path. When showPopup is true, the caller's action must go in
     * onAgreed, which runs only after the user confirms in the popup.
     */
    fun requireAgreed(showPopup: Boolean = false, onAgreed: () -> Unit = {}): Boolean {
        if (agreed) return true
        checkView.shake()
        if (showPopup) {
            ShowPopUtils.showLoginAgreement(checkView.context, {
                agreed = true
                onAgreed()
            })
        } else {
            checkView.context.toast(checkView.context.getString(R.string.login_agreement_tip))
        }
        return false
    }

    private fun render() {
        // The selected state mirrors agreed, alongside the explicit icon swap.
        checkView.isSelected = agreed
        checkView.setImageResource(
            if (agreed) R.drawable.ic_select_circle_xieyi else R.drawable.ic_unselect_circle_xieyi,
        )
    }

    private fun bindAgreementText() {
        val context = textView.context
        val userAgreement = context.getString(R.string.login_user_agreement)
        val privacyAgreement = context.getString(R.string.login_privacy_agreement)
        // Both labels are formatted into the full text, which lets setLink find them by search.
        val fullText = context.getString(R.string.login_agreement_full, userAgreement, privacyAgreement)
        val spannable = SpannableString(fullText)
        setLink(spannable, fullText, userAgreement, AppRemoteConfig.userAgreementUrl("https://app.example/"))
        setLink(spannable, fullText, privacyAgreement, AppRemoteConfig.privacyPolicyUrl("https://app.example/"))
        textView.isClickable = true
        textView.linksClickable = true
        // ClickableSpan only receives taps when LinkMovementMethod is set. The transparent
        // highlight hides the press background.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        textView.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    private fun setLink(
        spannable: SpannableString,
        fullText: String,
        label: String,
        url: String,
    ) {
        // Only the first occurrence of the label gets a link. If the label is missing, the text
        // stays plain.
        val start = fullText.indexOf(label)
        if (start < 0) return
        val linkColor = ContextCompat.getColor(textView.context, R.color.brand_primary)
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AppWebActivity.open(
                        textView.context,
                        url,
                        label.removeSurrounding("《", "》"),
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The link color is resolved once, when the span is created.
                    ds.color = linkColor
                    ds.isUnderlineText = false
                }
            },
            start,
            start + label.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }
}
