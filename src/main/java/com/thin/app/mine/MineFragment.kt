/*
 * Builds the profile ("mine") screen. The menu rows are wired once when the view is created. After
 * that, every MineUiState from MineViewModel repaints the profile, VIP and target views. Taps open
 * other activities, show confirm dialogs, or open a number input whose result goes to
 * viewModel.updateTarget. Refresh is requested from initData, onResume and on being unhidden, but
 * only while pageReady holds, which is from initData until onDestroyView. A loggedOut emission
 * restarts the task at LoginActivity.
 */
package com.thin.app.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseMVVMFragment
import com.thin.app.databinding.FragmentMineBinding
import com.thin.app.databinding.ItemMineMenuRowBinding
import com.thin.app.guide.GuideActivity
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.BindPhoneActivity
import com.thin.app.login.LoginActivity
import com.thin.app.push.NotificationSettingsActivity
import com.thin.app.push.PushBadgeStore
import com.thin.app.recharge.RechargeActivity
import com.thin.app.takeaway.TakeawayLockActivity
import com.thin.app.web.AppWebActivity
import com.thin.app.widget.DesktopWidgetActivity
import kotlinx.coroutines.launch

class MineFragment : BaseMVVMFragment<FragmentMineBinding, MineViewModel>() {

    /**
     * Set true in initData and false in onDestroyView. This keeps onResume and onHiddenChanged
     * from requesting a refresh before the first load or after the view is gone.
     */
    private var pageReady: Boolean = false

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMineBinding {
        return FragmentMineBinding.inflate(inflater, container, false)
    }

    override fun initObserves() {
        // Both collectors are scoped to viewLifecycleOwner and run only while the view is at least
        // STARTED. They are cancelled on stop and restarted on the next start, so render only runs
        // while a view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { render(it) }
            }
        }
        // This needs its own launch because collect suspends for as long as the flow runs. A
        // second collect placed after the first in the same block would not start while the first
        // is still collecting.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loggedOut.collect { goLogin() }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindStaticRows()
        binding.versionText.text = getString(R.string.mine_version, "1.2.0")
    }

    override fun initViewClicks() {
        binding.vipBanner.setDebouncedClickListener { openRecharge() }
        binding.vipRenewButton.setDebouncedClickListener { openRecharge() }
        binding.profileCard.setDebouncedClickListener { openPersonalInfo() }
        // The three target cards share one dialog path. Only the MineTargetType differs, and it
        // selects the texts, range and starting value inside showTargetInput.
        binding.calorieTargetCard.setDebouncedClickListener { showTargetInput(MineTargetType.CALORIE) }
        binding.waterTargetCard.setDebouncedClickListener { showTargetInput(MineTargetType.WATER) }
        binding.stepsTargetCard.setDebouncedClickListener { showTargetInput(MineTargetType.STEPS) }
        binding.takeawayLockAction.setDebouncedClickListener {
            startActivity(Intent(requireContext(), TakeawayLockActivity::class.java))
        }
        binding.desktopWidgetAction.setDebouncedClickListener {
            startActivity(DesktopWidgetActivity.intent(requireContext()))
        }
    }

    override fun initData() {
        pageReady = true
        viewModel.refresh()
    }

    /**
     * Showing or hiding a fragment through a transaction does not trigger onResume. This hook
     * covers that case, and onResume covers returning from another activity.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && pageReady) viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        if (pageReady) viewModel.refresh()
    }

    override fun onDestroyView() {
        // This is cleared before super so that any later resume or unhide does nothing until
        // initData runs again.
        pageReady = false
        super.onDestroyView()
    }

    /**
     * Called once from initView. Each row gets its icon, title and debounced click here. Rows that
     * show data get their value later, through bindValue in render.
     */
    private fun bindStaticRows() {
        setup(binding.planItem, R.drawable.ic_mine_jihua, R.string.mine_plan) {
            startActivity(GuideActivity.planIntent(requireContext()))
        }
        setup(binding.userInfoItem, R.drawable.ic_mine_user_info, R.string.mine_user_info) {
            openPersonalInfo()
        }
        setup(binding.bindPhoneItem, R.drawable.ic_mine_bind_phone, R.string.mine_bind_phone) {
            startActivity(BindPhoneActivity.intent(requireContext()))
        }
        setup(binding.feedbackItem, R.drawable.ic_mine_feedback, R.string.mine_feedback) {
            startActivity(FeedbackActivity.intent(requireContext()))
        }
        setup(binding.messageNotificationItem, R.drawable.ic_mine_xxtz, R.string.mine_message_notification) {
            // The push badge is cleared as soon as the row is tapped, before the settings screen
            // opens.
            PushBadgeStore.clear()
            startActivity(NotificationSettingsActivity.intent(requireContext()))
        }
        setup(binding.customerServiceItem, R.drawable.ic_mine_lxkf, R.string.mine_customer_service) {
            openCustomerService()
        }
        setup(binding.userAgreementItem, R.drawable.ic_mine_user_agreement, R.string.mine_user_agreement) {
            // The URL comes from AppRemoteConfig, with a fallback base passed in. If the result is
            // still blank, openH5 shows the network toast and opens nothing.
            openH5(AppRemoteConfig.userAgreementUrl("https://app-h5.example/"), getString(R.string.mine_user_agreement))
        }
        setup(binding.privacyItem, R.drawable.ic_mine_privacy_agreement, R.string.mine_privacy_agreement) {
            openH5(AppRemoteConfig.privacyPolicyUrl("https://app-h5.example/"), getString(R.string.mine_privacy_agreement))
        }
        setup(binding.logoutItem, R.drawable.ic_mine_out_login, R.string.logout) {
            // Confirming only calls viewModel.logout. Leaving the screen happens when the view
            // model emits on loggedOut, which the collector in initObserves turns into goLogin.
            ShowPopUtils.showCommonConfirm(
                context = requireContext(),
                title = getString(R.string.mine_logout_title),
                content = getString(R.string.mine_logout_content),
                onConfirm = viewModel::logout
            )
        }
        setup(binding.deleteItem, R.drawable.ic_mine_delete_account, R.string.mine_delete_account) {
            ShowPopUtils.showCommonConfirm(
                context = requireContext(),
                title = getString(R.string.mine_delete_title),
                content = getString(R.string.mine_delete_content),
                onConfirm = ::openDeleteAccount
            )
        }
    }

    /**
     * Blank nickname and user id are replaced by string resources. The replaced nickname is also
     * used as the user info row value, so that row always shows text.
     */
    private fun render(state: MineUiState) {
        val nickname = state.nickname.ifBlank { getString(R.string.mine_default_nickname) }
        val userId = state.userId.ifBlank { getString(R.string.mine_empty_value) }
        binding.nicknameText.text = nickname
        // Permanent membership is detected by the badge drawable id itself. In that case the icon
        // is swapped to ic_vip_normal and the permanent text is shown. If isVip is true with any
        // other badge, that badge shows with the member text. Otherwise the inactive text shows.
        // Background and text colour depend on isVip alone.
        val isPermanentVip = state.vipBadgeRes == R.drawable.ic_vip_yjhy
        binding.vipStatusIcon.setImageResource(if (isPermanentVip) R.drawable.ic_vip_normal else state.vipBadgeRes)
        binding.vipStatusText.setText(
            when {
                isPermanentVip -> R.string.mine_vip_badge_permanent
                state.isVip -> R.string.mine_vip_badge_member
                else -> R.string.mine_vip_badge_inactive
            }
        )
        binding.vipStatusBadge.setBackgroundResource(
            if (state.isVip) R.drawable.bg_mine_vip_status else R.drawable.bg_mine_vip_status_inactive
        )
        binding.vipStatusText.setTextColor(
            Color.parseColor(if (state.isVip) "#FF9D21" else "#999999")
        )
        binding.userIdText.text = getString(R.string.mine_user_id, userId)
        // The persist days badge and the three target values come straight from the state as
        // numbers. The units belong to the format strings and the dialogs.
        binding.persistDaysBadge.text = getString(R.string.mine_persist_days_badge, state.persistDays)
        bindValue(binding.planItem, state.planValue)
        binding.calorieTargetValue.text = state.calorieTarget.toString()
        binding.waterTargetValue.text = state.waterTarget.toString()
        binding.stepsTargetValue.text = state.stepsTarget.toString()
        bindValue(binding.userInfoItem, nickname)
        binding.vipBanner.isVisible = state.showVipBanner
        binding.vipRenewButton.text = getString(
            if (state.isVip) R.string.mine_vip_renew else R.string.mine_vip_open
        )
        // The expiry line is visible only for a member with a non-blank date. Its text is
        // rewritten only when the date is non-blank, so a blank date leaves the old text in place
        // but hidden.
        binding.vipExpireText.isVisible = state.isVip && state.vipExpireDate.isNotBlank()
        if (state.vipExpireDate.isNotBlank()) {
            binding.vipExpireText.text = getString(R.string.mine_vip_expire, state.vipExpireDate)
        }
        // Glide.with(this) ties the request to this fragment. ic_default_head shows while the
        // avatar loads and also when the load fails.
        Glide.with(this)
            .load(state.avatarUrl)
            .placeholder(R.drawable.ic_default_head)
            .error(R.drawable.ic_default_head)
            .centerCrop()
            .into(binding.avatarImage)
    }

    private fun openRecharge() {
        RechargeActivity.start(requireContext())
    }

    /**
     * Reads a snapshot of the current uiState only to pick the dialog's starting value. The new
     * value comes back later through the callback.
     */
    private fun showTargetInput(type: MineTargetType) {
        val state = viewModel.uiState.value
        val config = when (type) {
            // These are the allowed ranges passed to the dialog: calories 800 to 5000, water 500
            // to 5000, steps 1000 to 50000. For example, a water target of 6000 is outside 500 to
            // 5000, so the dialog gets mine_water_target_invalid as its out-of-range text.
            MineTargetType.CALORIE -> TargetInputConfig(
                titleRes = R.string.mine_calorie_target_title,
                hintRes = R.string.mine_calorie_target_hint,
                invalidRes = R.string.mine_calorie_target_invalid,
                unitRes = R.string.home_kcal,
                min = 800,
                max = 5000
            )
            MineTargetType.WATER -> TargetInputConfig(
                titleRes = R.string.mine_water_target_title,
                hintRes = R.string.mine_water_target_hint,
                invalidRes = R.string.mine_water_target_invalid,
                unitRes = R.string.home_water_unit,
                min = 500,
                max = 5000
            )
            MineTargetType.STEPS -> TargetInputConfig(
                titleRes = R.string.mine_steps_target_title,
                hintRes = R.string.mine_steps_target_hint,
                invalidRes = R.string.mine_steps_target_invalid,
                unitRes = R.string.guide_exclusive_steps_unit,
                min = 1000,
                max = 50000
            )
        }
        // The same showWaterInput dialog serves all three targets. The callback passes the chosen
        // value back to viewModel.updateTarget together with the type that opened it.
        ShowPopUtils.showWaterInput(
            context = requireContext(),
            title = getString(config.titleRes),
            hint = getString(config.hintRes),
            minValue = config.min,
            maxValue = config.max,
            invalidMessage = getString(config.invalidRes),
            unit = getString(config.unitRes),
            initialValue = when (type) {
                MineTargetType.CALORIE -> state.calorieTarget
                MineTargetType.WATER -> state.waterTarget
                MineTargetType.STEPS -> state.stepsTarget
            },
            onConfirm = { value -> viewModel.updateTarget(type, value) }
        )
    }

    private fun openPersonalInfo() {
        startActivity(PersonalInfoActivity.intent(requireContext()))
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the current task before LoginActivity starts, so
     * Back cannot return to this screen after logout.
     */
    private fun goLogin() {
        startActivity(
            android.content.Intent(requireContext(), LoginActivity::class.java).apply {
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        )
    }

    private fun openCustomerService() {
        // Unlike the other links, this URL has no fallback and may be null. Both null and blank
        // lead to the network toast instead of opening the page.
        val url = AppRemoteConfig.customerServiceUrl()
        if (!url.isNullOrBlank()) AppWebActivity.open(requireContext(), url, getString(R.string.mine_customer_service), "customer_service")
        else requireContext().toast(getString(R.string.mine_network_unavailable))
    }

    private fun openDeleteAccount() {
        // Reached only after the delete confirm dialog is accepted. The fallback base is passed to
        // AppRemoteConfig, and a blank result still ends in the network toast.
        val url = AppRemoteConfig.deleteAccountUrl("https://app-h5.example/")
        if (url.isBlank()) {
            requireContext().toast(getString(R.string.mine_network_unavailable))
        } else {
            AppWebActivity.open(requireContext(), url, getString(R.string.mine_delete_account), "close_account")
        }
    }

    /**
     * Shared by the agreement and privacy rows. It is the only web opener here that passes no
     * extra tag argument to AppWebActivity.open.
     */
    private fun openH5(url: String, title: String) {
        if (url.isBlank()) {
            requireContext().toast(getString(R.string.mine_network_unavailable))
            return
        }
        AppWebActivity.open(requireContext(), url, title)
    }

    /**
     * The click goes through setDebouncedClickListener, so all menu rows share the same debounce
     * handling as the cards above.
     */
    private fun setup(item: ItemMineMenuRowBinding, icon: Int, titleRes: Int, onClick: () -> Unit) {
        item.itemIcon.setImageResource(icon)
        item.itemTitle.setText(titleRes)
        item.root.setDebouncedClickListener { onClick() }
    }

    /**
     * A null or blank value hides the value view and writes an empty string. For example, a blank
     * planValue leaves the plan row with its title only.
     */
    private fun bindValue(item: ItemMineMenuRowBinding, value: String?) {
        item.itemValue.isVisible = !value.isNullOrBlank()
        item.itemValue.text = value.orEmpty()
    }
}
