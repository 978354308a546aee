/*
 * Shows a subscription offer screen and then hands the user off to MainActivity. initView draws a
 * default state and starts a looping pulse on the call-to-action button, initData asks the view
 * model to load, and initObserves redraws whenever uiState emits. The close button, the back key
 * and the call-to-action all go through gotoMainAndFinish, which runs once, starts MainActivity
 * and leaves the actual finish to onStop. Agreement and policy links, in the text or as buttons,
 * open a web page through openH5.
 */
package com.thin.app.guide

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.ext.showShortToast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityGuideVipBinding
import com.thin.app.web.AppWebActivity
import kotlinx.coroutines.launch

class GuideVipActivity : BaseMVVMActivity<ActivityGuideVipBinding, GuideVipViewModel>() {
    /**
     * Kept so onDestroy can cancel the animation, which repeats forever and would otherwise keep
     * driving the button's scale.
     */
    private var ctaAnimator: ObjectAnimator? = null

    /**
     * Set the first time gotoMainAndFinish runs, so repeated taps or back presses start
     * MainActivity only once; onStop also reads it to know when to finish.
     */
    private var leavingForMain = false

    override fun needTitleBar(): Boolean = false

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig = BaseActivity.StatusBarConfig(
        statusBarLightMode = true,
        lightIcons = true
    )

    override fun inflateBinding(inflater: LayoutInflater): ActivityGuideVipBinding {
        return ActivityGuideVipBinding.inflate(inflater)
    }

    override fun initObserves() {
        lifecycleScope.launch {
            // Collection runs only while the screen is at least STARTED and begins again after
            // each return, so render never touches the views while they are hidden.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    render(state)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        // Draws default texts right away, so the screen isn't blank before the view model's first
        // emission.
        render(GuideVipUiState())
        ctaAnimator = binding.ctaButton.startBreathAnimation()

        // Back acts like the close button, so leaving this screen always goes on to MainActivity.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    gotoMainAndFinish(wantsRecharge = false)
                }
            }
        )
    }

    override fun initData() {
        viewModel.loadRecommend()
    }

    override fun initViewClicks() {
        binding.closeButton.setDebouncedClickListener {
            gotoMainAndFinish(wantsRecharge = false)
        }
        binding.ctaButton.setDebouncedClickListener {
            gotoMainAndFinish(wantsRecharge = true)
        }
        binding.userAgreementLink.setDebouncedClickListener {
            val url = AppRemoteConfig.userAgreementUrl("https://app.example/")
            openH5(url, getString(R.string.mine_user_agreement))
        }
        binding.privacyLink.setDebouncedClickListener {
            val url = AppRemoteConfig.privacyPolicyUrl("https://app.example/")
            openH5(url, getString(R.string.mine_privacy_agreement))
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so the animator stops before the views are released.
        ctaAnimator?.cancel()
        ctaAnimator = null
        super.onDestroy()
    }

    /**
     * Each emission rebuilds both texts from desc1 and desc2, and the subscription text gets a
     * fresh set of link spans.
     */
    private fun render(state: GuideVipUiState) {
        binding.subscriptionText.text = withProtocolLinks(GuideVipContent.subscription(this, state.desc1))
        binding.ctaButtonText.text = GuideVipContent.cta(this, state.desc2)
    }

    /**
     * Also sets a movement method on subscriptionText, without which its ClickableSpans never
     * receive taps; the transparent highlight hides the tap background.
     */
    private fun withProtocolLinks(fullText: String): CharSequence {
        val spannable = SpannableString(fullText)
        val linkColor = Color.parseColor("#82955A")

        // Turns every occurrence of keyword into a colored, non-underlined link
        fun applyClickable(fullText: String, keyword: String, onClick: () -> Unit) {
            var start = 0
            // The search starts again at the end of the last match, so matches never overlap: a
            // six-character keyword found at 3 gets span 3 to 9, and the next search begins at 9.
            while (start < fullText.length) {
                val index = fullText.indexOf(keyword, start)
                if (index < 0) {
                    break
                }
                val end = index + keyword.length
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onClick()
                        }

                        // Replaces the default link style, which would use the theme's link color
                        // with an underline.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = linkColor
                            ds.isUnderlineText = false
                        }
                    },
                    index,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                start = end
            }
        }

        applyClickable(fullText, "《用户协议》") {
            val url = AppRemoteConfig.userAgreementUrl("https://app.example/")
            openH5(url, getString(R.string.mine_user_agreement))
        }
        applyClickable(fullText, "《隐私协议》") {
            val url = AppRemoteConfig.privacyPolicyUrl("https://app.example/")
            openH5(url, getString(R.string.mine_privacy_agreement))
        }
        // Both privacy keyword spellings open the same privacy policy page.
        applyClickable(fullText, "《隐私政策》") {
            val url = AppRemoteConfig.privacyPolicyUrl("https://app.example/")
            openH5(url, getString(R.string.mine_privacy_agreement))
        }

        binding.subscriptionText.setMovementMethod(LinkMovementMethod.getInstance())
        binding.subscriptionText.setHighlightColor(Color.TRANSPARENT)
        return spannable
    }

    private fun gotoMainAndFinish(wantsRecharge: Boolean) {
        if (leavingForMain) {
            return
        }
        leavingForMain = true
        // A blank or whitespace-only product id becomes null, so "  " is passed as null and " vip1
        // " as "vip1".
        val productId = viewModel.uiState.value.productId.trim().ifBlank { null }
        MainActivity.startFromGuide(this, wantsRecharge, productId)
    }

    override fun onStop() {
        super.onStop()
        // Finishing waits until this screen is hidden, so MainActivity is already on top when it
        // closes; the isFinishing check stops a second finish, and overridePendingTransition(0, 0)
        // removes the close animation.
        if (leavingForMain && !isFinishing) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun openH5(url: String, title: String) {
        // A blank URL means no page is available, so the user gets a toast and no web screen
        // opens.
        if (url.isBlank()) {
            getString(R.string.mine_network_unavailable).showShortToast()
            return
        }
        AppWebActivity.open(this, url, title)
    }

    private fun applyWindowInsets() {
        // The base margin and padding are read once, so each insets pass adds the bar sizes to the
        // same base and they never pile up: a 16px base plus a 24px status bar gives 40 every
        // time.
        val closeParams = binding.closeButton.layoutParams as ViewGroup.MarginLayoutParams
        val closeTop = closeParams.topMargin
        val barBottomPadding = binding.bottomBar.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = closeTop + bars.top
            }
            binding.bottomBar.updatePadding(bottom = barBottomPadding + bars.bottom)
            insets
        }
        // Asks for a new insets dispatch, so the listener runs even if insets were already
        // delivered before it was attached.
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * One cycle scales from 1 up to targetScale and back to 1 over duration. REVERSE plays every
     * other repeat backward, which looks the same for this symmetric path.
     */
    private fun View.startBreathAnimation(
        targetScale: Float = 1.05f,
        duration: Long = 1500L
    ): ObjectAnimator {
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, targetScale, 1f)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, targetScale, 1f)
        return ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            start()
        }
    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, GuideVipActivity::class.java)
        }

        fun start(context: Context, clearTask: Boolean = false) {
            val i = intent(context)
            // CLEAR_TASK only takes effect together with NEW_TASK; it removes every activity
            // below, so back from this screen can't reach them.
            if (clearTask) {
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(i)
        }
    }
}
