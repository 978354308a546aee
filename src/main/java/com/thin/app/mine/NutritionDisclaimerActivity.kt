/*
 * Shows a static nutrition disclaimer screen with a back button and a tappable organization link,
 * laid out edge to edge without a title bar. initView first sets up system bar insets and then
 * renders an HTML string resource as clickable text. initViewClicks wires the back button to close
 * the screen, and the base view model type is used because the screen holds no state of its own.
 */
package com.thin.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.databinding.ActivityNutritionDisclaimerBinding

class NutritionDisclaimerActivity : BaseMVVMActivity<ActivityNutritionDisclaimerBinding, BaseViewModel>() {

    companion object {
        /**
         * Builds a plain launch intent that carries no extras.
         */
        fun intent(context: Context): Intent {
            return Intent(context, NutritionDisclaimerActivity::class.java)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityNutritionDisclaimerBinding =
        ActivityNutritionDisclaimerBinding.inflate(inflater)

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig =
        BaseActivity.StatusBarConfig(navigationBar = true, darkStatusText = true)

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        // HtmlCompat turns the markup in the string resource into spans, and the movement method
        // set below is what makes those link spans react to taps.
        binding.organizationLink.text = HtmlCompat.fromHtml(
            getString(R.string.nutrition_disclaimer_organization_link),
            HtmlCompat.FROM_HTML_MODE_LEGACY,
        )
        binding.organizationLink.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
    }

    /**
     * The layout's original margin and padding are captured once, before the listener, so each
     * insets pass adds the bar sizes to those fixed values; a 16px margin with a 24px status bar
     * stays 40px on every pass instead of growing.
     */
    private fun applyWindowInsets() {
        val backMargin = binding.backButton.layoutParams as ViewGroup.MarginLayoutParams
        val backTopMargin = backMargin.topMargin
        val contentBottomPadding = binding.contentScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val params = binding.backButton.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = backTopMargin + systemInsets.top
            binding.backButton.layoutParams = params
            binding.contentScroll.setPadding(
                binding.contentScroll.paddingLeft,
                binding.contentScroll.paddingTop,
                binding.contentScroll.paddingRight,
                contentBottomPadding + navInsets.bottom,
            )
            // The insets are returned unconsumed so child views can still receive them.
            insets
        }
        // Requests an insets pass so the listener runs even if insets were already dispatched
        // before it was set.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun needTitleBar(): Boolean = false
}
