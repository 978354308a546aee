/*
 * Shows the VIP recharge screen, which lets the user pick a plan and a payment channel, pay, and
 * then see a result dialog. The activity only renders and forwards input. It sends the user's
 * picks to RechargeViewModel and redraws everything from its uiState flow through render. Payment
 * is handed off as an H5 page opened in RechargePaymentWebActivity, and the ViewModel hears the
 * outcome through onH5PaymentResult. initView must run before state arrives, because render uses
 * planAdapter, which is a lateinit set there.
 */
package com.thin.app.recharge

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.ext.showShortToast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityRechargeBinding
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.BindPhoneActivity
import com.thin.app.web.AppWebActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RechargeActivity : BaseMVVMActivity<ActivityRechargeBinding, RechargeViewModel>() {
    private lateinit var planAdapter: RechargePlanAdapter
    /**
     * Both channel flags are read once, on first access, so a remote config change takes effect
     * only when the activity is created again.
     */
    private val showWechatPay by lazy { AppRemoteConfig.showWechatPay() }
    private val showAlipayPay by lazy { AppRemoteConfig.showAlipayPay() }
    private var payButtonAnimator: ObjectAnimator? = null

    /**
     * Must be a field initializer, because activity result launchers have to be registered before
     * the activity reaches STARTED. Any result code other than RESULT_OK, including a back press,
     * counts as a failed payment.
     */
    private val h5PaymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        viewModel.onH5PaymentResult(success = result.resultCode == RESULT_OK)
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityRechargeBinding {
        return ActivityRechargeBinding.inflate(inflater)
    }

    override fun getStatusBarConfig() = BaseActivity.StatusBarConfig(transparent = true, opaqueBackground = true)

    override fun needTitleBar(): Boolean = false

    /**
     * Each flow is collected in its own coroutine that stops below STARTED and starts again on
     * return. Events emitted while the screen is stopped are therefore handled only as far as the
     * ViewModel's flows keep them.
     */
    override fun initObserves() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.paySuccess.collect {
                    showPaymentSuccess()
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.h5Payment.collect { payment ->
                    val useInternalH5Browser = when (payment.payType) {
                        RechargePayType.WECHAT -> AppRemoteConfig.useInternalWechatH5Browser()
                        RechargePayType.ALIPAY -> AppRemoteConfig.useInternalAlipayH5Browser()
                    }
                    h5PaymentLauncher.launch(
                        RechargePaymentWebActivity.intent(
                            context = this@RechargeActivity,
                            url = payment.url,
                            outTradeNo = payment.outTradeNo,
                            useInternalBrowser = useInternalH5Browser,
                        ),
                    )
                }
            }
        }
    }

    /**
     * A session with a null or blank mobile number gets the bind-phone prompt instead of the plain
     * success dialog. Every button on either dialog finishes the activity, so the screen never
     * stays open after a successful payment.
     */
    private fun showPaymentSuccess() {
        val session = SessionManager.get().currentSession()
        if (session?.mobile.isNullOrBlank()) {
            ShowPopUtils.showCommonConfirm(
                context = this,
                title = getString(R.string.recharge_bind_phone_title),
                content = getString(R.string.recharge_bind_phone_content),
                confirmText = getString(R.string.recharge_bind_phone_action),
                cancelText = getString(R.string.common_confirm_cancel),
                onConfirm = {
                    startActivity(BindPhoneActivity.intent(this))
                    finish()
                },
                onCancel = {
                    finish()
                },
            )
        } else {
            ShowPopUtils.showCommonConfirm(
                context = this,
                title = getString(R.string.recharge_pay_success_title),
                content = getString(R.string.recharge_pay_success_content),
                confirmText = getString(R.string.common_confirm_ok),
                cancelText = null,
                onConfirm = { finish() },
            )
        }
    }

    /**
     * applyWindowInsets runs first, so it records the close button's layout margin before any
     * inset is added. planAdapter is created here because render needs it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        planAdapter = RechargePlanAdapter(viewModel::selectPlan)
        binding.planList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.planList.adapter = planAdapter
        configurePaymentEntries()
        bindReviews()
        // Kept so onDestroy can cancel the infinite animation.
        payButtonAnimator = startPayButtonBreathAnimation(binding.payButton)
    }

    override fun onDestroy() {
        // The animator repeats forever and holds the pay button, so it is cancelled before the
        // activity is torn down.
        payButtonAnimator?.cancel()
        payButtonAnimator = null
        super.onDestroy()
    }

    override fun initData() {
        // The extra is present only when intent() got a non-blank product id; otherwise load
        // receives null.
        viewModel.load(intent.getStringExtra(EXTRA_PREFERRED_PRODUCT_ID))
    }

    override fun initViewClicks() {
        binding.closeButton.setDebouncedClickListener { finish() }
        binding.wechatPayRow.setDebouncedClickListener { viewModel.selectPayType(RechargePayType.WECHAT) }
        binding.alipayPayRow.setDebouncedClickListener { viewModel.selectPayType(RechargePayType.ALIPAY) }
        binding.payButton.setDebouncedClickListener { viewModel.startPay(this) }
        binding.userAgreementLink.setDebouncedClickListener {
            openH5(
                url = AppRemoteConfig.userAgreementUrl("https://recharge-app.example/"),
                title = getString(R.string.mine_user_agreement),
            )
        }
        binding.privacyLink.setDebouncedClickListener {
            openH5(
                url = AppRemoteConfig.privacyPolicyUrl("https://recharge-app.example/"),
                title = getString(R.string.mine_privacy_agreement),
            )
        }
    }

    /**
     * The row is shown if either channel is on, and the spacing only if both are. When exactly one
     * channel is on it is preselected, because the user has no row to tap. When both are on, the
     * ViewModel's default payType stands.
     */
    private fun configurePaymentEntries() {
        binding.payMethodRow.visibility = if (showWechatPay || showAlipayPay) View.VISIBLE else View.GONE
        binding.payMethodSpacing.visibility = if (showWechatPay && showAlipayPay) View.VISIBLE else View.GONE
        binding.wechatPayRow.visibility = if (showWechatPay) View.VISIBLE else View.GONE
        binding.alipayPayRow.visibility = if (showAlipayPay) View.VISIBLE else View.GONE
        if (showWechatPay && !showAlipayPay) {
            viewModel.selectPayType(RechargePayType.WECHAT)
        } else if (showAlipayPay && !showWechatPay) {
            viewModel.selectPayType(RechargePayType.ALIPAY)
        }
    }

    /**
     * Rebuilds the whole screen from one state on every emission, so each view must be set in both
     * branches and not left over from an earlier state.
     */
    private fun render(state: RechargeUiState) {
        planAdapter.submitList(
            plans = state.plans,
            selected = state.selectedPlan,
            payType = state.payType,
        )

        // Any payType other than WECHAT marks the Alipay row as selected.
        val isWechat = state.payType == RechargePayType.WECHAT
        binding.wechatPayRow.isSelected = isWechat
        binding.alipayPayRow.isSelected = isWechat.not()
        binding.wechatPayRow.setBackgroundResource(
            if (isWechat) R.drawable.img_recharge_pay_wechat_selected else R.drawable.img_recharge_pay_unselected,
        )
        binding.alipayPayRow.setBackgroundResource(
            if (isWechat) R.drawable.img_recharge_pay_unselected else R.drawable.img_recharge_pay_alipay_selected,
        )
        binding.wechatPaySelect.setImageResource(
            if (isWechat) R.drawable.ic_recharge_pay_wechat_checked else R.drawable.ic_recharge_pay_unchecked,
        )
        binding.alipayPaySelect.setImageResource(
            if (isWechat) R.drawable.ic_recharge_pay_unchecked else R.drawable.ic_recharge_pay_alipay_checked,
        )
        // Each badge shows the discount that the selected plan gives on that channel, so both
        // badges can be visible at the same time.
        bindPaymentDiscount(
            target = binding.wechatDiscountBadge,
            price = state.selectedPlan?.paymentPriceFor(RechargePayType.WECHAT),
        )
        bindPaymentDiscount(
            target = binding.alipayDiscountBadge,
            price = state.selectedPlan?.paymentPriceFor(RechargePayType.ALIPAY),
        )

        // With no channel configured the button stays dimmed at 0.6 alpha and disabled, whatever
        // the paying state.
        val hasPaymentChannel = showWechatPay || showAlipayPay
        binding.payButton.isEnabled = state.paying.not() && hasPaymentChannel
        binding.payButton.alpha = if (state.paying.not() && hasPaymentChannel) 1f else 0.6f
        binding.payButtonText.text = resolveCtaText(state.selectedPlan)
        bindPermanentHint(state.selectedPlan)
        bindDisclaimer(state.selectedPlan)
    }

    /**
     * Shows the badge only for a positive discount, so null, zero and negative amounts hide it.
     * The amount keeps at least one decimal place. For example, 5.00 strips to 5 with scale 0 and
     * prints as 5.0, 2.50 prints as 2.5, and 10 strips to 1E+1 with scale -1, which is raised to 1
     * and prints as 10.0.
     */
    private fun bindPaymentDiscount(
        target: TextView,
        price: VipPaymentPrice?,
    ) {
        val discountAmount = price?.discountAmount
            ?.takeIf { it.signum() > 0 }
            ?.stripTrailingZeros()
        target.visibility = if (discountAmount == null) View.GONE else View.VISIBLE
        if (discountAmount != null) {
            val scale = discountAmount.scale().coerceAtLeast(1)
            target.text = getString(
                R.string.recharge_instant_discount,
                discountAmount.setScale(scale).toPlainString(),
            )
        }
    }

    /**
     * Removes ASCII and Unicode arrow markers from the plan's own label, so "Open now ->" becomes
     * "Open now". If nothing is left, it falls back to the trial or the open string, depending on
     * hasFreeTrial.
     */
    private fun resolveCtaText(plan: VipPlanItem?): String {
        val raw = plan?.displayCta.orEmpty()
            .replace("->", "")
            .replace("\u2192", "")
            .trim()
        if (raw.isNotBlank()) return raw
        return if (plan?.hasFreeTrial == true) {
            getString(R.string.recharge_cta_trial)
        } else {
            getString(R.string.recharge_cta_open)
        }
    }

    /**
     * The text is set even when the view is hidden, so a stale hint never shows if the view
     * becomes visible later.
     */
    private fun bindPermanentHint(plan: VipPlanItem?) {
        val hint = plan?.displayPermanentHint.orEmpty()
        val shouldShowHint = plan?.isPermanent == true && hint.isNotBlank()
        binding.renewHintText.visibility = if (shouldShowHint) View.VISIBLE else View.GONE
        binding.renewHintText.text = hint
    }

    /**
     * Disclaimer and permanent hint exclude each other: a permanent plan gets only the hint, and
     * any other selected plan gets only the disclaimer. With no plan selected, both are hidden.
     */
    private fun bindDisclaimer(plan: VipPlanItem?) {
        val disclaimer = if (plan != null && plan.isPermanent.not()) {
            plan.displayDisclaimer.orEmpty()
        } else {
            ""
        }
        binding.disclaimerText.text = disclaimer
        binding.disclaimerText.visibility = if (disclaimer.isBlank()) View.GONE else View.VISIBLE
    }

    private fun bindReviews() {
        val reviews = listOf(
            RechargeReviewItem(
                name = getString(R.string.recharge_review_user_1),
                content = getString(R.string.recharge_review_content_1),
                avatarRes = R.drawable.ic_recharge_head1,
            ),
            RechargeReviewItem(
                name = getString(R.string.recharge_review_user_2),
                content = getString(R.string.recharge_review_content_2),
                avatarRes = R.drawable.ic_recharge_head2,
            ),
            RechargeReviewItem(
                name = getString(R.string.recharge_review_user_3),
                content = getString(R.string.recharge_review_content_3),
                avatarRes = R.drawable.ic_recharge_head3,
            ),
            RechargeReviewItem(
                name = getString(R.string.recharge_review_user_4),
                content = getString(R.string.recharge_review_content_4),
                avatarRes = R.drawable.ic_recharge_head4,
            ),
            RechargeReviewItem(
                name = getString(R.string.recharge_review_user_5),
                content = getString(R.string.recharge_review_content_5),
                avatarRes = R.drawable.ic_recharge_head5,
            ),
            RechargeReviewItem(
                name = getString(R.string.recharge_review_user_6),
                content = getString(R.string.recharge_review_content_6),
                avatarRes = R.drawable.ic_recharge_head6,
            ),
        )
        val recyclerView = binding.reviewRow
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        val reviewAdapter = RechargeReviewAdapter(recyclerView, reviews)
        val snapHelper = LinearSnapHelper()
        recyclerView.adapter = reviewAdapter
        snapHelper.attachToRecyclerView(recyclerView)
        // Starts at the adapter's startPosition with zero offset, before the snap helper's first
        // snap.
        layoutManager.scrollToPositionWithOffset(reviewAdapter.startPosition, 0)
        // Auto-advance the reviews to the next item while the screen is resumed.
        lifecycleScope.launch {
            // Runs only while the screen is RESUMED. Leaving that state cancels the loop, and a
            // fresh loop starts, with a full 4 second wait, on return.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (isActive) {
                    delay(REVIEW_SCROLL_INTERVAL_MS)
                    // Skips this tick while the user drags or a fling or snap is still settling,
                    // so the list never fights the user's touch.
                    if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        continue
                    }
                    val visibleRect = Rect()
                    // getLocalVisibleRect returns false when the list is fully off screen, so the
                    // list does not move while nobody can see it.
                    if (recyclerView.getLocalVisibleRect(visibleRect).not()) {
                        continue
                    }
                    val snapView = snapHelper.findSnapView(layoutManager) ?: continue
                    val currentPosition = layoutManager.getPosition(snapView)
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        continue
                    }
                    // Only a next item that is already laid out can be snapped to. If the snap
                    // view is the last attached item, this tick is skipped and nothing is
                    // scrolled.
                    val nextView = layoutManager.findViewByPosition(currentPosition + 1) ?: continue
                    val distanceToSnap = snapHelper.calculateDistanceToFinalSnap(layoutManager, nextView) ?: continue
                    // Scrolls by the snap helper's own horizontal distance, so the next item lands
                    // exactly where a manual fling would snap it, over 450 ms.
                    recyclerView.smoothScrollBy(distanceToSnap[0], 0, null, REVIEW_SCROLL_DURATION_MS)
                }
            }
        }
    }

    /**
     * A blank URL means neither the remote value nor the default gave a link, and the user gets a
     * network toast instead of an empty page.
     */
    private fun openH5(url: String, title: String) {
        if (url.isBlank()) {
            getString(R.string.mine_network_unavailable).showShortToast()
            return
        }
        AppWebActivity.open(this, url, title)
    }

    private fun applyWindowInsets() {
        // The margin from the layout is captured once, outside the listener, so repeated inset
        // passes add systemBars.top to the base value and never grow the margin each time.
        val closeTopMargin = (binding.closeButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.closeButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                closeTopMargin + systemBars.top
            // Assigning the params back to the view makes it request a new layout; editing the
            // field alone would not move the button.
            binding.closeButton.layoutParams = binding.closeButton.layoutParams
            // The bottom padding is replaced, not added to, so repeated passes stay at the system
            // bar height plus 8 px.
            binding.bottomBar.setPadding(
                binding.bottomBar.paddingLeft,
                binding.bottomBar.paddingTop,
                binding.bottomBar.paddingRight,
                systemBars.bottom + 8,
            )
            // Returning the insets unconsumed lets child views receive them too.
            insets
        }
        // Asks for a dispatch right away, so the listener runs even if the window has already
        // delivered its first insets.
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * Scales both axes together from 1 to 1.05 and back within each 1500 ms cycle. The linear
     * interpolator makes the pulse even, with no easing.
     */
    private fun startPayButtonBreathAnimation(
        target: View,
        scale: Float = 1.05f,
        duration: Long = 1500L,
    ): ObjectAnimator {
        return ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale, 1f),
        ).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            // With REVERSE and the symmetric values, every cycle starts and ends at scale 1, so
            // the button has no jump between repeats.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    companion object {
        private const val REVIEW_SCROLL_INTERVAL_MS = 4_000L
        private const val REVIEW_SCROLL_DURATION_MS = 450
        private const val EXTRA_PREFERRED_PRODUCT_ID = "extra_preferred_product_id"

        /**
         * Trims the id and leaves out the extra when it is null or blank. For example, "  " adds
         * no extra, so initData passes null.
         */
        fun intent(context: Context, preferredProductId: String? = null): Intent {
            return Intent(context, RechargeActivity::class.java).apply {
                preferredProductId?.trim()
                    ?.takeIf(String::isNotBlank)
                    ?.let { putExtra(EXTRA_PREFERRED_PRODUCT_ID, it) }
            }
        }

        fun start(context: Context, preferredProductId: String? = null) {
            context.startActivity(intent(context, preferredProductId))
        }
    }
}
