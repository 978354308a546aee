/*
 * Shows the signed-in user's profile screen and passes its actions to MineViewModel. initData asks
 * the view model to refresh, and initObserves sends uiState to render and loggedOut to goLogin,
 * but only while the activity is at least STARTED. Clicks change the avatar or nickname through
 * the view model, confirm logout or account deletion in a dialog, or open the disclaimer screen.
 * Account deletion opens a web page whose URL comes from AppRemoteConfig. Window insets move the
 * back button and the disclaimer link clear of the system bars.
 */
package com.thin.app.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.media.showAvatarPicker
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityPersonalInfoBinding
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.LoginActivity
import com.thin.app.web.AppWebActivity
import kotlinx.coroutines.launch

class PersonalInfoActivity : BaseMVVMActivity<ActivityPersonalInfoBinding, MineViewModel>() {
    override fun inflateBinding(inflater: LayoutInflater): ActivityPersonalInfoBinding {
        return ActivityPersonalInfoBinding.inflate(inflater)
    }

    override fun needTitleBar(): Boolean = false

    override val statusBarConfig: BaseActivity.StatusBarConfig
        get() = BaseActivity.StatusBarConfig(
            lightStatusBar = true,
            autoRecalculateFitsSystemWindows = true
        )

    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        // The picker returns a file path, and the view model uploads it; the new avatar shows up
        // only when uiState emits again.
        binding.avatarImage.setDebouncedClickListener {
            showAvatarPicker { path ->
                viewModel.updateAvatar(path)
            }
        }
        binding.nicknameRow.setDebouncedClickListener { showNicknameEditor() }
        // Logout runs only if the user presses the dialog's right button; navigation waits for
        // loggedOut rather than happening here.
        binding.logoutCard.setDebouncedClickListener {
            ShowPopUtils.showCommonConfirm(
                context = this,
                title = getString(R.string.mine_logout_title),
                content = getString(R.string.mine_logout_content),
                onConfirm = viewModel::logout
            )
        }
        binding.deleteCard.setDebouncedClickListener {
            ShowPopUtils.showCommonConfirm(
                context = this,
                title = getString(R.string.mine_delete_title),
                content = getString(R.string.mine_delete_content),
                onConfirm = ::openDeleteAccount
            )
        }
        binding.disclaimerLink.setDebouncedClickListener {
            startActivity(NutritionDisclaimerActivity.intent(this))
        }
    }

    override fun initObserves() {
        lifecycleScope.launch {
            // repeatOnLifecycle stops collecting when the activity drops below STARTED and starts
            // again on return, so render receives the current state after the activity comes back.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every emission sends the user to login, whatever value it carries.
                viewModel.loggedOut.collect { goLogin() }
            }
        }
    }

    override fun initData() {
        viewModel.refresh()
    }

    private fun render(state: MineUiState) {
        // ifBlank also replaces a nickname made only of whitespace, not just an empty one.
        binding.nicknameValue.text = state.nickname.ifBlank {
            getString(R.string.mine_default_nickname)
        }
        binding.userIdValue.text = state.userId.ifBlank {
            getString(R.string.mine_empty_value)
        }
        // Glide.with(this) ties the request to this activity's lifecycle, and the default head
        // image is shown while loading and if loading fails.
        Glide.with(this)
            .load(state.avatarUrl)
            .placeholder(R.drawable.ic_default_head)
            .error(R.drawable.ic_default_head)
            .centerCrop()
            .into(binding.avatarImage)
    }

    private fun openDeleteAccount() {
        val url = AppRemoteConfig.deleteAccountUrl("https://delete-account.example/")
        // A blank URL from remote config shows a network toast and opens no page.
        if (url.isBlank()) {
            toast(getString(R.string.mine_network_unavailable))
            return
        }
        AppWebActivity.open(
            context = this,
            url = url,
            title = getString(R.string.mine_delete_account),
            pageType = "close_account"
        )
    }

    private fun showNicknameEditor() {
        // This passes the text currently shown, which can be the default nickname string when the
        // real nickname is blank.
        ShowPopUtils.showNicknameEdit(this, binding.nicknameValue.text?.toString().orEmpty(),viewModel::updateNickname)
    }

    private fun goLogin() {
        // NEW_TASK together with CLEAR_TASK clears the whole task, so pressing back on login
        // cannot return to this screen.
        startActivity(Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    // Pushes the back button below the status bar and the disclaimer link above the navigation bar.
    private fun applyWindowInsets() {
        // The base margins are read once, before the listener is set, so each dispatch adds insets
        // to the original margins instead of adding them up. For example, a 16px margin plus a
        // 24px status bar gives 40px on every dispatch.
        val backTopMargin = (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val disclaimerBottomMargin = (binding.disclaimerLink.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = backTopMargin + statusInsets.top
                // Setting layoutParams again makes the view lay out with the new margin.
                binding.backButton.layoutParams = this
            }
            (binding.disclaimerLink.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = disclaimerBottomMargin + navigationInsets.bottom
                binding.disclaimerLink.layoutParams = this
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // This asks for a dispatch now, so the margins apply even if insets were already sent
        // before the listener existed.
        ViewCompat.requestApplyInsets(binding.root)
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, PersonalInfoActivity::class.java)
    }
}
