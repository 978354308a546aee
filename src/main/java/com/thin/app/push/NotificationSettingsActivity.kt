/*
 * Builds a settings screen with one section header and one inflated toggle row per push reminder
 * type, and keeps those rows in sync with the view model's state. initView adds the rows in a
 * fixed order and records each in rows. initObserves redraws every recorded row from each emitted
 * state, and initData clears the badge store and asks the view model to load. Taps go through
 * toggle, which reads the current state, asks the view model to flip the type, and may then prompt
 * for notification permission.
 */
package com.thin.app.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityNotificationSettingsBinding
import com.thin.app.databinding.ItemPushSettingBinding
import kotlinx.coroutines.launch

class NotificationSettingsActivity :
    BaseMVVMActivity<ActivityNotificationSettingsBinding, NotificationSettingsViewModel>() {

    /**
     * Insertion-ordered so that render walks the rows in the order addSetting added them; its
     * emptiness also tells addSetting whether a header is the first one.
     */
    private val rows = linkedMapOf<PushReminderType, ItemPushSettingBinding>()

    override fun inflateBinding(inflater: LayoutInflater): ActivityNotificationSettingsBinding {
        return ActivityNotificationSettingsBinding.inflate(inflater)
    }

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig {
        return BaseActivity.StatusBarConfig(
            lightStatusBar = true,
            isFitsSystemWindows = true
        )
    }

    /**
     * The five calls fix the on-screen order. Each type must appear only once, because a repeated
     * type would overwrite its rows entry and render would stop updating the earlier row.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        addSetting(
            PushReminderType.MEAL,
            R.string.push_meal_section,
            R.string.push_meal_title,
            R.string.push_meal_description,
            com.thin.app.R.drawable.ic_qy_ystx
        )
        addSetting(
            PushReminderType.SEDENTARY,
            R.string.push_sedentary_section,
            R.string.push_sedentary_title,
            R.string.push_sedentary_description,
            com.thin.app.R.drawable.ic_qy_ydtx
        )
        addSetting(
            PushReminderType.WATER,
            R.string.push_water_section,
            R.string.push_water_title,
            R.string.push_water_description,
            com.thin.app.R.drawable.ic_qy_hstx
        )
        addSetting(
            PushReminderType.WEIGHT,
            R.string.push_weight_section,
            R.string.push_weight_title,
            R.string.push_weight_description,
            com.thin.app.R.drawable.ic_qy_tztx
        )
        addSetting(
            PushReminderType.REST,
            R.string.push_rest_section,
            R.string.push_rest_title,
            R.string.push_rest_description,
            com.thin.app.R.drawable.ic_qy_sjtx
        )
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
    }

    override fun initObserves() {
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and relaunched when it
            // is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    render(state)
                }
            }
        }
    }

    override fun initData() {
        PushBadgeStore.clear()
        viewModel.load()
    }

    private fun addSetting(
        type: PushReminderType,
        section: Int,
        title: Int,
        description: Int,
        iconRes: Int
    ) {
        binding.settingsContainer.addView(
            TextView(this).apply {
                setText(section)
                setTextColor(getColor(com.thin.app.R.color.home_text_primary))
                textSize = 15f
                includeFontPadding = false
                // The first header gets 14dp of top padding and later ones get 22dp. Rows is
                // filled only after the header is added, so it is still empty for the first call.
                setPadding(4.getDp(), if (rows.isEmpty()) 14.getDp() else 22.getDp(), 0, 10.getDp())
            },
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        val row = ItemPushSettingBinding.inflate(layoutInflater, binding.settingsContainer, false)
        row.reminderIcon.setImageResource(iconRes)
        row.reminderTitle.setText(title)
        row.reminderDescription.setText(description)
        // Both the whole row and its switch route to toggle, so either tap flips the same type.
        row.root.setDebouncedClickListener { toggle(type) }
        row.reminderSwitch.setDebouncedClickListener { toggle(type) }
        binding.settingsContainer.addView(row.root)
        rows[type] = row
    }

    private fun toggle(type: PushReminderType) {
        val currentState = viewModel.uiState.value
        // Taps are ignored while loading or while any update is pending, which keeps at most one
        // update in flight.
        if (currentState.loading || currentState.updating != null) return
        // The target value is taken from the state before calling the view model. For example, a
        // type that is currently enabled gives nextEnabled false, so turning it off never prompts.
        val nextEnabled = !currentState.settings.enabled(type)
        viewModel.toggle(type)
        // The view model toggle has already run; the prompt appears only when switching on while
        // notifications are not allowed.
        if (nextEnabled && !NotificationPermissionCoordinator.notificationsAllowed(this@NotificationSettingsActivity)) {
            NotificationPermissionCoordinator.showForUserAction(this@NotificationSettingsActivity)
        }
    }

    private fun render(state: NotificationSettingsUiState) {
        rows.forEach { (type, row) ->
            row.reminderSwitch.setImageResource(
                if (state.settings.enabled(type)) {
                    com.thin.app.R.drawable.ic_swtich_green_open
                } else {
                    com.thin.app.R.drawable.ic_swtich_green_close
                }
            )
            // Every row is disabled while loading or while any type is updating, not just the
            // updating one; only that row is dimmed to 0.65 alpha.
            val enabled = !state.loading && state.updating == null
            row.root.isEnabled = enabled
            row.reminderSwitch.isEnabled = enabled
            row.root.alpha = if (state.updating == type) 0.65f else 1f
        }
    }

    private fun applyWindowInsets() {
        // The margin is captured once, so each inset pass adds the status bar height to the
        // original value instead of stacking on earlier passes.
        val initialTopMargin = (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val params = binding.backButton.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = initialTopMargin + statusBarInsets.top
            binding.backButton.layoutParams = params
            // The insets are returned unconsumed.
            insets
        }
        // This forces an inset pass so the margin is set even if insets were dispatched before the
        // listener existed.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun needTitleBar(): Boolean = false

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, NotificationSettingsActivity::class.java)
        }
    }
}
