/*
 * Screen for editing a calorie-share link: a note for the friend, the user's own nickname and
 * avatar, three sharing switches, and unbinding. Row clicks open popups or the avatar picker, and
 * confirmed values go to the view model. The view model's settings flow is drawn back into the
 * views, and the rendering flag stops those programmatic switch changes from being sent back as
 * updates. An unbind can arrive through the view model's unbound flow or an EventBus event, and
 * both lead to one method that relaunches MainActivity at most once.
 */
package com.thin.app.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareChangedEvent
import com.thin.app.calorieshare.CalorieShareSettingsPayload
import com.thin.app.calorieshare.CalorieShareSettingsViewModel
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.media.showAvatarPicker
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityCalorieShareSettingsBinding
import com.thin.app.kindspop.CalorieShareSettingPopupMode
import com.thin.app.kindspop.ShowPopUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusRegister
class CalorieShareSettingsActivity : BaseMVVMActivity<ActivityCalorieShareSettingsBinding, CalorieShareSettingsViewModel>() {

    // Suppresses switch listeners while settings are applied programmatically
    private var rendering = false
    /**
     * Set on the first return home, so that if both the flow and the event report the unbind, the
     * toast and relaunch still happen only once.
     */
    private var leavingAfterUnbind = false

    override val statusBarConfig: BaseActivity.StatusBarConfig get() = BaseActivity.StatusBarConfig(false, true, true)

    override fun needTitleBar(): Boolean = false

    override fun inflateBinding(inflater: LayoutInflater) = ActivityCalorieShareSettingsBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        // The layout's own padding is captured once, so each insets pass adds to it instead of
        // stacking. For example, 16 top plus a 24 status bar gives 40 on every pass, not 40 and
        // then 64.
        val topPad = binding.settingsScroll.paddingTop
        val bottomPad = binding.settingsScroll.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.settingsScroll.updatePadding(top = topPad + statusBars.top, bottom = bottomPad + navigationBars.bottom)
            insets
        }
        // Asks for an insets dispatch so the padding is applied even if the window already sent
        // insets before the listener was set.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        // The popup is prefilled with the text currently shown, and only a confirmed string
        // reaches the view model.
        binding.noteRow.setDebouncedClickListener { showEdit(CalorieShareSettingPopupMode.NOTE, binding.noteValue.text.toString()) { viewModel.updateRemark(it) } }
        binding.nicknameRow.setDebouncedClickListener { showEdit(CalorieShareSettingPopupMode.NICKNAME, binding.nicknameValue.text.toString()) { viewModel.updateNickname(it) } }
        binding.avatarRow.setDebouncedClickListener { showAvatarPicker(this, viewModel::updateAvatar) }
        binding.unbindRow.setDebouncedClickListener { ShowPopUtils.showCalorieShareSetting(this, CalorieShareSettingPopupMode.UNBIND) { viewModel.unbind() } }
        // The string key picks which setting the view model changes. Clicks made while render runs
        // are ignored.
        binding.calorieSwitch.setOnCheckedChangeListener { _, checked -> if (!rendering) viewModel.updateShareSetting("share_calories", checked) }
        binding.waterSwitch.setOnCheckedChangeListener { _, checked -> if (!rendering) viewModel.updateShareSetting("share_water", checked) }
        binding.stickerSwitch.setOnCheckedChangeListener { _, checked -> if (!rendering) viewModel.updateShareSetting("share_food_stickers", checked) }
    }

    override fun initObserves() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null value means nothing is loaded yet, so nothing is drawn.
                launch { viewModel.settings.collect { it?.let(::render) } }
                launch { viewModel.reverted.collect(::render) }
                launch { viewModel.unbound.collect { returnHomeAfterUnbind() } }
            }
        }
    }

    override fun initData() {
        viewModel.load()
    }

    private fun render(settings: CalorieShareSettingsPayload) {
        // Setting isChecked fires the switch listeners. Without this flag, every render would send
        // the same values straight back as updates.
        rendering = true
        binding.noteValue.setText(settings.friendRemark)
        binding.nicknameValue.setText(settings.myNickname)
        // Only 1 turns a switch on. Any other value, including 0, leaves it off.
        binding.calorieSwitch.isChecked = settings.shareCalories == 1
        binding.waterSwitch.isChecked = settings.shareWater == 1
        binding.stickerSwitch.isChecked = settings.shareFoodStickers == 1
        // The same drawable is used as placeholder and error image, so a slow or failed load still
        // shows the default self avatar.
        Glide.with(this).load(settings.myAvatarUrl).placeholder(R.drawable.ic_desktop_widget_avatar_self).error(R.drawable.ic_desktop_widget_avatar_self).into(binding.myAvatarImage)
        rendering = false
    }

    private fun showEdit(mode: CalorieShareSettingPopupMode, value: String, onConfirm: (String) -> Unit) {
        ShowPopUtils.showCalorieShareSetting(this, mode, value, onConfirm)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalorieShareChanged(event: CalorieShareChangedEvent) {
        // Only unbound events act, and only while started. This matches the window in which the
        // flow collector runs.
        if (event.eventType == "unbound" && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            returnHomeAfterUnbind()
        }
    }

    private fun returnHomeAfterUnbind() {
        if (leavingAfterUnbind) return
        leavingAfterUnbind = true
        toast(getString(R.string.calorie_share_unbound_return_home))
        startActivity(Intent(this, MainActivity::class.java).apply {
            // Clearing the task removes this screen along with the rest of the back stack, so no
            // finish call is needed.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("extra_open_home", true)
        })
    }

    companion object {
        /**
         * Builds the launch intent for this screen. It carries no extras, because load takes no
         * arguments.
         */
        fun intent(context: Context) = Intent(context, CalorieShareSettingsActivity::class.java)
    }
}
